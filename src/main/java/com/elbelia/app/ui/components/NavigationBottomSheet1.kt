package com.elbelia.app.ui.components

// Callback that intentionally does nothing.
internal object NavigationBottomSheet1 : () -> Unit {
    /**
     * Stateless singleton, so every use shares one instance with no side effects.
     */
    override fun invoke() {
    }
}
