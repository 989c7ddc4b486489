/*
 * Builds click handlers that launch either the undo callback or the mark-delivered suspend
 * callback in the given scope. The choice depends on whether the stop's status equals "delivered".
 */
package com.elbelia.app.ui.components

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DeliveryToggleAction(
    private val selectedStop: Stop,
    private val coroutineScope: CoroutineScope,
    private val onUndoDelivery: suspend () -> Unit,
    private val onMarkAsDelivered: suspend () -> Unit
) : () -> Unit {
    override fun invoke() {
        // The class form picks the branch before launching, using the status at click time.
        if (selectedStop.status == "delivered") {
            coroutineScope.launch {
                onUndoDelivery()
            }
        } else {
            coroutineScope.launch {
                onMarkAsDelivered()
            }
        }
    }
}

fun deliveryToggleAction(
    coroutineScope: CoroutineScope,
    selectedStop: Stop,
    onUndoDelivery: suspend () -> Unit,
    onMarkAsDelivered: suspend () -> Unit
): () -> Unit = {
    coroutineScope.launch {
        // The function form picks the branch inside the coroutine, so the status is read only once
        // the launched coroutine starts running.
        if (selectedStop.status == "delivered") {
            onUndoDelivery()
        } else {
            onMarkAsDelivered()
        }
    }
}
