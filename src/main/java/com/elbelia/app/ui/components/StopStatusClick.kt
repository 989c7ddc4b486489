package com.elbelia.app.ui.components

// The stop's status is checked each time the returned action runs.
fun StopStatusClick(stop: Stop, onUndoDelivery: () -> Unit, onMarkAsDelivered: () -> Unit): () -> Unit {
    // Any status other than exactly "delivered" marks the stop as delivered.
    return { if (stop.status == "delivered") onUndoDelivery() else onMarkAsDelivered() }
}
