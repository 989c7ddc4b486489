/*
 * Suspend click callback that launches restoreOriginalOrder in the given scope and returns at
 * once, without waiting for it to finish.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RestoreOriginalOrderClick(
    private val scope: CoroutineScope,
    private val viewModel: RealMapViewModel,
) : suspend () -> Unit {
    override suspend fun invoke() {
        scope.launch { restoreOriginalOrder(viewModel) }
    }
}
