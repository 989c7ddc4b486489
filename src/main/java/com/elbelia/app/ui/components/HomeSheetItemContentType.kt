/*
 * Adapts an item-based content-type function to the index-based form that lazy lists call.
 */
package com.elbelia.app.ui.components

class HomeSheetItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
