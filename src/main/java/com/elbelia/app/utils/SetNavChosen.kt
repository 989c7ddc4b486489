package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setNavChosen(chosen: Boolean) {
    // Stored as the text "true" or "false", not as a boolean key.
    this[TokenManager.NAV_CHOSEN_KEY] = chosen.toString()
}
