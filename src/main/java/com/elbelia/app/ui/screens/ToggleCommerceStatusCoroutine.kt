/*
 * Suspends while the view model handles the commerce status toggle.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

suspend fun toggleCommerceStatusCoroutine(viewModel: RealMapViewModel, v: Boolean) {
    viewModel.handleToggleCommerceStatus(v)
}
