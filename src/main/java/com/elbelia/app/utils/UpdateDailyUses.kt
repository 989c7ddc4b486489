/*
 * Overwrites both usage counters in one preferences edit, leaving token, expiry and plan
 * untouched.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.updateDailyUses(dailyUses: Int, usesRemaining: Int) {
    this[TokenManager.DAILY_USES_KEY] = dailyUses
    this[TokenManager.USES_REMAINING_KEY] = usesRemaining
}
