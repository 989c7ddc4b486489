package com.elbelia.app.ui.viewmodels

private class RealMapViewModelSetShowStartEndSubmenu1(private val show: Boolean) :
        (MapState) -> MapState {
    override fun invoke(it: MapState): MapState {
        return it.copy(showStartEndSubmenu = show)
    }
}
