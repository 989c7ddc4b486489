package com.elbelia.app.ui.components

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun deliveryToggleAction(
    coroutineScope: CoroutineScope,
    selectedStop: Stop,
    onUndoDelivery: suspend () -> Unit,
    onMarkAsDelivered: suspend () -> Unit
): () -> Unit = {
    coroutineScope.launch {
        // This reads the Stop captured when the action was built, so later status changes to
        // another Stop instance are not seen.
        if (selectedStop.status == "delivered") {
            onUndoDelivery()
        } else {
            onMarkAsDelivered()
        }
    }
}
