/*
 * Suspend Boolean callback that launches toggleCommerceStatusCoroutine in the given scope and
 * returns before the toggle completes.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ToggleCommerceStatusAction(
    private val scope: CoroutineScope,
    private val viewModel: RealMapViewModel,
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(v: Boolean) {
        scope.launch { toggleCommerceStatusCoroutine(viewModel, v) }
    }
}
