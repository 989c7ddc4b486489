/*
 * Removes the token and its usage and plan fields while leaving every other stored preference in
 * place.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences

private fun clearTokenOnly(prefs: MutablePreferences) {
    prefs.remove(TokenManager.TOKEN_KEY)
    prefs.remove(TokenManager.EXPIRES_AT_KEY)
    prefs.remove(TokenManager.DAILY_USES_KEY)
    prefs.remove(TokenManager.USES_REMAINING_KEY)
    prefs.remove(TokenManager.PLAN_KEY)
}
