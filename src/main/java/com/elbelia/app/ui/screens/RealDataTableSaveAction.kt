/*
 * Save action that hands the shared showSaveModal state to saveData when invoked.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.MutableState

private class RealDataTableSaveAction(
    private val showSaveModal: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        saveData(showSaveModal)
    }
}
