/*
 * Function object that forwards each new address string unchanged to the wrapped callback.
 */
package com.elbelia.app.ui.screens

private class DataTableRowOnAddressChange(
    private val onAddressChange: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(it: String) {
        onAddressChange(it)
    }
}
