package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop
import com.elbelia.app.utils.RouteManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RealMapViewModel.calculateNewRoutePolyline(
    allPoints: List<Stop>
) = withContext(Dispatchers.IO) {
    // Same as calculateExistingRoutePolyline; the result type is whatever calculateFullRoute
    // returns.
    RouteManager.calculateFullRoute(allPoints)
}
