/*
 * Deletes a stop without blocking the caller: invoke launches a coroutine in the given scope. That
 * coroutine waits for the suspend delete callback and only afterwards closes the address options.
 */
package com.elbelia.app.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteStopAction(
    private val coroutineScope: CoroutineScope,
    private val onDeleteStop: suspend () -> Unit,
    private val showAddressOptions: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            onDeleteStop()
            // This runs only after onDeleteStop returns normally. If the callback throws, this
            // line is never reached and the options stay open.
            setAddressOptionsVisible(showAddressOptions, false)
        }
    }
}
