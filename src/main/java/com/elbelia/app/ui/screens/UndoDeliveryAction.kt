/*
 * Suspend function object that calls handleUndoDelivery directly, so the caller waits for it.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

class UndoDeliveryAction(
    private val viewModel: RealMapViewModel,
) : suspend () -> Unit {
    override suspend fun invoke() {
        viewModel.handleUndoDelivery()
    }
}
