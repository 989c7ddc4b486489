/*
 * Zero-argument function object that calls onRowClick with the address fixed at construction.
 */
package com.elbelia.app.ui.screens

private class DataTableRowOnRowClick(
    private val onRowClick: (String) -> Unit,
    private val currentAddress: String,
) : () -> Unit {
    override fun invoke() {
        onRowClick(currentAddress)
    }
}
