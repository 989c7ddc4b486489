/*
 * Sets the hide-route-line flag in the given MutablePreferences, overwriting the previous value.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.saveHideRouteLineEdit(
    hide: Boolean
) {
    this[TokenManager.HIDE_ROUTE_KEY] = hide
}
