/*
 * Writes the password string under the saved-password key, overwriting any previous value.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.savePasswordEdit(
    password: String
) {
    this[TokenManager.SAVED_PASSWORD_KEY] = password
}
