/*
 * Stores the navigation type string in the given MutablePreferences, overwriting the previous
 * value.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.saveNavTypeEdit(
    type: String
) {
    this[TokenManager.NAV_TYPE_KEY] = type
}
