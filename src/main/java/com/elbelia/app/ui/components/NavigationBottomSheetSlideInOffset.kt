package com.elbelia.app.ui.components

// Returns the given offset unchanged.
internal object NavigationBottomSheetSlideInOffset : (Int) -> Int {
    /**
     * Identity mapping: 120 yields 120, and negative values pass through unchanged.
     */
    override fun invoke(value: Int): Int = value
}
