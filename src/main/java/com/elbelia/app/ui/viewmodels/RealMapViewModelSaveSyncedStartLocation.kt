/*
 * Launches a viewModelScope coroutine to store the start coordinates; the caller returns without
 * waiting for the save.
 */
package com.elbelia.app.ui.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

private fun RealMapViewModel.saveSyncedStartLocation(
    lat: Double,
    lng: Double
) {
    viewModelScope.launch {
        databaseManager.saveStartLocation(lat, lng)
    }
}
