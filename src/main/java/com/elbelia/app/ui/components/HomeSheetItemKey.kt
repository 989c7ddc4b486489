/*
 * Turns an item-based key function into the index-based key that lazy lists need.
 */
package com.elbelia.app.ui.components

class HomeSheetItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
