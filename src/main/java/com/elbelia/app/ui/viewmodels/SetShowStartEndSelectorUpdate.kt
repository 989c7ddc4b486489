/*
 * Reducer setting selector visibility; startEndSelectorActive becomes true on every call, even
 * when hiding.
 */
package com.elbelia.app.ui.viewmodels

private class SetShowStartEndSelectorUpdate(private val show: Boolean) :
        (MapState) -> MapState {
    override fun invoke(it: MapState): MapState {
        return it.copy(startEndSelectorActive = true, showStartEndSelector = show)
    }
}
