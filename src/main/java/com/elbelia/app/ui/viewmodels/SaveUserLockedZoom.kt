/*
 * Persists the zoom the user locked for a route through the view model's database manager.
 */
package com.elbelia.app.ui.viewmodels

private suspend fun saveUserLockedZoom(model: RealMapViewModel, routeId: String, zoom: Float) {
    model.databaseManager.saveMapZoom(routeId, zoom)
}
