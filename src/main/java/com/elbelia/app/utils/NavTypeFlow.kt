/*
 * Maps each preferences emission to the stored nav type, falling back to "internal" when unset.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private fun navTypeFlow(source: Flow<Preferences>) = source.map { prefs ->
    prefs[TokenManager.NAV_TYPE_KEY] ?: "internal"
}
