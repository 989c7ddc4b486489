/*
 * Turns each preferences emission into the stored annotations last-sync string, or an empty string
 * when absent.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private fun annotationsLastSyncFlow(source: Flow<Preferences>) = source.map { prefs ->
    prefs[TokenManager.ANNOTATIONS_LAST_SYNC_KEY] ?: ""
}
