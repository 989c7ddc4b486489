package com.elbelia.app.ui.components

/**
 * Same behavior as SidePanelContent7, but a distinct object, so the two compare unequal.
 */
@Suppress("unused")
internal object SidePanelContent9 : () -> Unit {
    override fun invoke() {
        // No-op default action.
    }
}
