/*
 * Runs syncLatestRouteFromServer directly and returns only after that call returns.
 */
package com.elbelia.app.ui.viewmodels

suspend fun RealMapViewModel.syncLatestRouteNow() {
    syncLatestRouteFromServer()
}
