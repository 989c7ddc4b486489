/*
 * Closes the alert modal by passing false and the shared showAlertModal state to
 * setShowAlertModal.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.MutableState

private class RealDataTableCloseAlertAction(
    private val showAlertModal: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowAlertModal(showAlertModal, false)
    }
}
