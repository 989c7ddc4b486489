package com.elbelia.app.ui.components

// Returns the given offset unchanged.
internal object NavigationBottomSheetSlideOutOffset : (Int) -> Int {
    /**
     * Same identity as NavigationBottomSheetSlideInOffset: 0 maps to 0, -40 to -40.
     */
    override fun invoke(value: Int): Int = value
}
