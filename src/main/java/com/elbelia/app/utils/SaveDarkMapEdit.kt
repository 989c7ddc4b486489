/*
 * Sets the dark-map flag in the given MutablePreferences, overwriting the previous value.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.saveDarkMapEdit(
    enabled: Boolean
) {
    this[TokenManager.DARK_MAP_KEY] = enabled
}
