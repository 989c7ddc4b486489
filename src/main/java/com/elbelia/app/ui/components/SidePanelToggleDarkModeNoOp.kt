package com.elbelia.app.ui.components

/**
 * No-op callback with no arguments; calling it has no effect.
 */
internal object SidePanelToggleDarkModeNoOp : () -> Unit {
    override fun invoke() {}
}
