package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

/**
 * Runs in the caller's coroutine and returns only after handleRestoreOriginalOrder does.
 */
internal suspend fun restoreOriginalOrder(
    viewModel: RealMapViewModel
) {
    // ✅ Usa viewModel.handleRestoreOriginalOrder
    // ✅ Sem acesso ao database aqui
    viewModel.handleRestoreOriginalOrder()
}
