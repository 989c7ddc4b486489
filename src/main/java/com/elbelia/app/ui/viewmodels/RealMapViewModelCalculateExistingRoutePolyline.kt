/*
 * Computes a full route across the given stops with RouteManager, running the work on the IO
 * dispatcher.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop
import com.elbelia.app.utils.RouteManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RealMapViewModel.calculateExistingRoutePolyline(
    allPoints: List<Stop>
) = withContext(Dispatchers.IO) {
    RouteManager.calculateFullRoute(allPoints)
}
