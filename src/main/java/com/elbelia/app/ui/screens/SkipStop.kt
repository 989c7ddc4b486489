/*
 * Delegates skipping the current stop to the view model, suspending until done.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

private suspend fun skipStop(viewModel: RealMapViewModel) = viewModel.handleSkipStop()
