/*
 * Stores the current Pix code in the given MutablePreferences, replacing any earlier value.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.saveCurrentPixCodeEdit(
    pixCode: String
) {
    this[TokenManager.CURRENT_PIX_CODE_KEY] = pixCode
}
