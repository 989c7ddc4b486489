/*
 * Stores the chosen language string in the given MutablePreferences, overwriting the previous
 * value.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.saveLanguageEdit(
    lang: String
) {
    this[TokenManager.LANGUAGE_KEY] = lang
}
