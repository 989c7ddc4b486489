/*
 * Singleton function value that takes no arguments and does nothing when invoked.
 */
package com.elbelia.app.ui.components

@Suppress("unused")
internal object SidePanelReverseRouteNoOp : () -> Unit {
    override fun invoke() {
        // No-op default action.
    }
}
