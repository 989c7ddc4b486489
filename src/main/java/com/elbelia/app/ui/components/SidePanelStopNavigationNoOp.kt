package com.elbelia.app.ui.components

/**
 * No-op callback with no arguments; calling it has no effect.
 */
internal object SidePanelStopNavigationNoOp : () -> Unit {
    override fun invoke() {}
}
