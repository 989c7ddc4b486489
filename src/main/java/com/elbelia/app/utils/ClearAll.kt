/*
 * Empties an editable preferences set by removing every stored key.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences

private fun clearAll(prefs: MutablePreferences) {
    prefs.clear()
}
