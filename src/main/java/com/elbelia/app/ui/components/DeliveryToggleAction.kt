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
        // Only the exact string "delivered" takes the undo path; every other status marks the stop
        // as delivered.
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
