package com.elbelia.app.ui.components

/**
 * Ignores the given stop, and one instance serves every caller.
 */
@Suppress("unused")
internal object SidePanelSelectStopNoOp : (Stop) -> Unit {
    override fun invoke(it: Stop) {
        // No-op default action for a stop.
    }
}
