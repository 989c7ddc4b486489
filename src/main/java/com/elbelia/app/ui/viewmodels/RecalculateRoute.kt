/*
 * Recomputes the route from a new location to a stop: raises the loading flag, waits one second,
 * fetches, applies any result, then lowers the flag.
 */
package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.components.Stop
import com.elbelia.app.utils.RouteManager
import kotlinx.coroutines.delay

private suspend fun recalculateRoute(model: RealMapViewModel, newLocation: LatLng, stop: Stop) {
    model.update(RouteRecalcFlagReducer)
    delay(1000)

    val navResult = RouteManager.getRouteWithDistance(
        newLocation,
        LatLng(stop.latitude, stop.longitude),
    )

    // A null result keeps the old polyline, but the loading flag is still cleared.
    if (navResult != null) {
        model.update(RouteRecalcResultReducer(navResult))
        println("✅ Rota recalculada!")
    }

    model.update(RouteRecalcDoneReducer)
}
