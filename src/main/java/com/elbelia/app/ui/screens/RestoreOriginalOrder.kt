package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

private suspend fun restoreOriginalOrder(viewModel: RealMapViewModel) = viewModel.handleRestoreOriginalOrder()
