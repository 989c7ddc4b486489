/*
 * Calls checkForNewRoute every 60 seconds, with the first call only after one full wait, until the
 * returned Job or viewModelScope is cancelled.
 */
package com.elbelia.app.ui.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Verificação de nova rota a cada 60s
private fun RealMapViewModel.startNewRouteCheck(): Job = viewModelScope.launch {
    delay(60_000L)
    while (true) {
        checkForNewRoute()
        delay(60_000L)
    }
}
