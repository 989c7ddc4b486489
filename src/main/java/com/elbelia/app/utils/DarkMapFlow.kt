/*
 * Maps each preferences emission to a Boolean telling whether the dark map setting is stored as
 * on.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private fun darkMapFlow(source: Flow<Preferences>) = source.map {
    // A missing key yields false.
    it[TokenManager.DARK_MAP_KEY] == true
}
