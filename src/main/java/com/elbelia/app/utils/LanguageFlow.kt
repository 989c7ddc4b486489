/*
 * Maps each preferences emission to the stored language code, falling back to "pt" when unset.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private fun languageFlow(source: Flow<Preferences>) = source.map { prefs ->
    prefs[TokenManager.LANGUAGE_KEY] ?: "pt"
}
