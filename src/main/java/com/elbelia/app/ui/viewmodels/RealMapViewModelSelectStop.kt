/*
 * Persists the selected stop's id for the state's current route, without calling update.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

suspend fun RealMapViewModel.selectStop(state: MapState, stop: Stop) {
    // Salva no banco
    databaseManager.saveLastSelectedStop(state.currentRouteId, stop.id)
}
