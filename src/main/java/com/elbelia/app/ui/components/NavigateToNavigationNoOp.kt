package com.elbelia.app.ui.components

// Callback that intentionally does nothing.
internal object NavigateToNavigationNoOp : () -> Unit {
    /**
     * Stateless singleton, so every use shares one instance with no side effects.
     */
    override fun invoke() {
    }
}
