/*
 * Writes the annotations last-sync timestamp into the given MutablePreferences, replacing any
 * earlier value.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.saveAnnotationsLastSyncEdit(
    timestamp: String
) {
    this[TokenManager.ANNOTATIONS_LAST_SYNC_KEY] = timestamp
}
