package com.elbelia.app.ui.viewmodels

private class RealMapViewModelSetShowRouteLine1(private val show: Boolean) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState {
        return it.copy(showRouteLine = show)
    }
}
