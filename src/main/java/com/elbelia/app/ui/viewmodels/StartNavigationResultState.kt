package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng
import kotlin.jvm.internal.Lambda

internal class StartNavigationResultState(private val navResult: Triple<List<LatLng>, *, Number>) : Lambda<MapState>(1), (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(
        navigatingPolyline = navResult.first,
        navigatingDistance = navResult.third.toFloat()
    )
}
