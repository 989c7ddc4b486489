/*
 * Fills a lazy list with one DataTableRow for each data row of the shared table state, leaving out
 * the header. Address edits go to handleAddressChange with the shared data and edited flag. Clicks
 * send the row's address to handleRowClick together with the alert states.
 */
package com.elbelia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState

private class RealDataTableItems(
    private val dataToDisplay: MutableState<List<List<String>>>,
    private val isEdited: MutableState<Boolean>,
    private val alertData: MutableState<String?>,
    private val showAlertModal: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        val currentData = currentData(dataToDisplay)
        // The first row is the header and is not listed
        val data = currentData.drop(1)

        // Indexes count from the first row after the header, so index 0 edits table row 1. Keys
        // are positions, not row contents.
        listScope.itemsIndexed(data, key = { index, _ -> index }) { index, row ->
            DataTableRow(
                row = row,
                index = index,
                onAddressChange = { newAddress ->
                    handleAddressChange(dataToDisplay, isEdited, index + 1, newAddress)
                },
                onRowClick = { address -> handleRowClick(alertData, showAlertModal, address) },
                countSequenceItems = ::countSequenceItems,
            )
        }
    }
}
