/*
 * Turns a suspend restore callback into a `() -> Unit` handler that launches it in the given scope
 * and returns without waiting.
 */
package com.elbelia.app.ui.components

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RestoreOriginalOrderAction(
    private val coroutineScope: CoroutineScope,
    private val onRestoreOriginalOrder: suspend () -> Unit
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch { onRestoreOriginalOrder() }
    }
}
