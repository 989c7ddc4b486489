package com.elbelia.app.ui.components

// Returns the given offset unchanged.
internal object NavigationBottomSheet11 : (Int) -> Int {
    /**
     * Same identity as NavigationBottomSheet10: 0 maps to 0, -40 to -40.
     */
    override fun invoke(value: Int): Int = value
}
