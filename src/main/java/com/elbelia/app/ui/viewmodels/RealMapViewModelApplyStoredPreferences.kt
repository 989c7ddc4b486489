/*
 * Reads the hide-route, navigation type and dark-map preferences and applies them in one state
 * update.
 */
package com.elbelia.app.ui.viewmodels

internal suspend fun RealMapViewModel.applyStoredPreferences() {
    val hideRoute = tokenManager.getHideRouteLine()
    // A missing navigation type falls back to "internal".
    val navType = tokenManager.getNavType() ?: "internal"
    val darkMap = tokenManager.getDarkMap()

    update(ReloadPreferencesUpdate(hideRoute, navType, darkMap))
}
