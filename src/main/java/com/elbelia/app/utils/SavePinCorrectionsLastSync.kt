/*
 * Writes the pin-corrections last-sync timestamp into a preferences edit, stored as given without
 * parsing.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

// Helpers para guardar correção de pins

internal fun MutablePreferences.savePinCorrectionsLastSync(timestamp: String) {
    // The key is built here by name, so any reader must use the same name.
    val pinCorrectionsLastSyncKey = stringPreferencesKey("pin_corrections_last_sync")
    this[pinCorrectionsLastSyncKey] = timestamp
}
