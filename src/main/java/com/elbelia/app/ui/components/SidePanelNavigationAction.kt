package com.elbelia.app.ui.components

internal class SidePanelNavigationAction(val navigationActive: Boolean, val navigatingToStopId: String, val selectedStop: Stop, val onStopNavigation: () -> Unit, val navType: String, val onStartNavigationMaps: (Double, Double) -> Unit, val onStartNavigation: () -> Unit) : () -> Unit {
    override fun invoke() {
        // A second press on the stop already being navigated stops navigation instead of
        // restarting it.
        if (navigationActive && navigatingToStopId == selectedStop.id) {
            onStopNavigation()
        } else {
            // Only navType exactly "maps" passes the stop's coordinates; any other value uses the
            // no-argument start.
            if (navType == "maps") {
                onStartNavigationMaps(selectedStop.latitude, selectedStop.longitude)
            } else {
                onStartNavigation()
            }
        }
    }
}
