/*
 * Deletes every stored destination one at a time, then resets the saved destination in state.
 */
package com.elbelia.app.ui.viewmodels

suspend fun RealMapViewModel.clearSavedDestination() {
    val ds = databaseManager.loadDestinations()
    ds.forEach { databaseManager.deleteDestination(it.id) }
    update(ClearSavedDestinationUpdate)
}
