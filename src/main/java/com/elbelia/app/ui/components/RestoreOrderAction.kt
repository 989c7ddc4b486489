/*
 * Click handler that runs the suspending restore callback in the given scope and only then sets
 * the shared view state to "main".
 */
package com.elbelia.app.ui.components

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class RestoreOrderAction(
    private val scope: CoroutineScope,
    private val onRestoreOriginalOrder: suspend () -> Unit,
    private val currentView: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            onRestoreOriginalOrder()
            // If the restore callback throws, this line is never reached.
            currentView.value = "main"
        }
    }
}
