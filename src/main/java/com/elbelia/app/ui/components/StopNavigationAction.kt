/*
 * Holds navigation state as plain values fixed at construction and, when invoked, runs exactly one
 * of three handler paths for the selected stop.
 */
package com.elbelia.app.ui.components

internal class StopNavigationAction(
    private val navigationActive: Boolean,
    private val navigatingToStopId: String?,
    private val selectedStop: Stop,
    private val onStopNavigation: () -> Unit,
    private val navType: String,
    private val onStartNavigationMaps: (Double, Double) -> Unit,
    private val onStartNavigation: () -> Unit,
    private val onNavigateToNavigation: () -> Unit,
) : () -> Unit {
    // Stops navigation if it already targets this stop, otherwise starts it in maps or in-app
    override fun invoke() {
        // Both checks are needed: active navigation toward a different stop falls through and
        // starts navigation to this one.
        if (navigationActive && navigatingToStopId == selectedStop.id) {
            onStopNavigation()
        } else if (navType == "maps") {
            // Only the exact string "maps" selects this branch; any other navType goes to in-app
            // navigation.
            onStartNavigationMaps(selectedStop.latitude, selectedStop.longitude)
        } else {
            onStartNavigation()
            onNavigateToNavigation()
        }
    }
}
