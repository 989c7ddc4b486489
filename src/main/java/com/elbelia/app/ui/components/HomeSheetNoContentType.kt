package com.elbelia.app.ui.components

// Default content type for lazy list items: none.
object HomeSheetNoContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every item the same unspecified content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
