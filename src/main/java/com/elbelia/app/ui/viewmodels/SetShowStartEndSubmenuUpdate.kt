/*
 * Returns a MapState copy with showStartEndSubmenu set to show, nothing else changed.
 */
package com.elbelia.app.ui.viewmodels

private class SetShowStartEndSubmenuUpdate(private val show: Boolean) :
        (MapState) -> MapState {
    override fun invoke(it: MapState): MapState {
        return it.copy(showStartEndSubmenu = show)
    }
}
