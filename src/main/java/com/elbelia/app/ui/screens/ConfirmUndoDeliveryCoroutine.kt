/*
 * Suspending wrapper that forwards to the view model's undo-delivery confirmation.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

suspend fun confirmUndoDeliveryCoroutine(viewModel: RealMapViewModel) {
    viewModel.confirmUndoDelivery()
}
