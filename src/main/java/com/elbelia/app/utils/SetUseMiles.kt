package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setUseMiles(value: Boolean) {
    // Written as the same "true"/"false" text that setNavChosen uses for its flag.
    this[TokenManager.USE_MILES_KEY] = if (value) "true" else "false"
}
