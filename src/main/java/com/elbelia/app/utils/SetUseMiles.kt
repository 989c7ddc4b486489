/*
 * Stores the use-miles flag into a preferences edit, replacing any earlier value.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setUseMiles(value: Boolean) {
    this[TokenManager.USE_MILES_KEY] = value
}
