/*
 * Copies reloaded preferences into map state; the route line is shown only when the hide-route
 * preference is false, so the flag is inverted.
 */
package com.elbelia.app.ui.viewmodels

internal class ReloadPreferencesUpdate(private val hideRoute: Boolean,
                                       private val navType: String,
                                       private val darkMap: Boolean) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState {
        return it.copy(
            showRouteLine = !hideRoute,
            navType = navType,
            darkMapEnabled = darkMap
        )
    }
}
