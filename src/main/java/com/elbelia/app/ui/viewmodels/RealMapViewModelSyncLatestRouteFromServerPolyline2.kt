package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop
import com.elbelia.app.utils.RouteManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RealMapViewModel.syncLatestRouteFromServerPolyline2(
    allPoints: List<Stop>
) = withContext(Dispatchers.IO) {
    // Same as syncLatestRouteFromServerPolyline1; the result type is whatever calculateFullRoute
    // returns.
    RouteManager.calculateFullRoute(allPoints)
}
