/*
 * Stores the navigation-chosen flag into a preferences edit, replacing any earlier value.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setNavChosen(chosen: Boolean) {
    this[TokenManager.NAV_CHOSEN_KEY] = chosen
}
