package com.elbelia.app.ui.components

/**
 * No-op callback; both Double arguments are ignored and nothing happens.
 */
internal object SidePanelStartNavigationMapsNoOp : (Double, Double) -> Unit {
    override fun invoke(p1: Double, p2: Double) {}
}
