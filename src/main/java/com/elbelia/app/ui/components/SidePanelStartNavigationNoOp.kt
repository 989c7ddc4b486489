package com.elbelia.app.ui.components

/**
 * Same behavior as SidePanelReverseRouteNoOp, but a distinct object, so the two compare unequal.
 */
@Suppress("unused")
internal object SidePanelStartNavigationNoOp : () -> Unit {
    override fun invoke() {
        // No-op default action.
    }
}
