package com.elbelia.app.ui.viewmodels

private class RealMapViewModelSetShowAddAddressModal1(private val show: Boolean) :
        (MapState) -> MapState {
    override fun invoke(it: MapState): MapState {
        return it.copy(showAddAddressModal = show)
    }
}
