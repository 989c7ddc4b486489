/*
 * Click handler that launches toggleCommerceCoroutine in the given scope, so each click runs the
 * suspend toggle callback without blocking the caller.
 */
package com.elbelia.app.ui.components

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ToggleCommerceAction(
    private val coroutineScope: CoroutineScope,
    private val onToggleCommerceStatus: suspend (Boolean) -> Unit,
    private val selectedStop: Stop
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            toggleCommerceCoroutine(onToggleCommerceStatus, selectedStop)
        }
    }
}
