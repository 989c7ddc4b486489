/*
 * Maps each preferences snapshot from a DataStore flow to a TokenInfo, or to null when no token is
 * stored. Only the token key decides presence.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Extension functions para converter prefs em TokenInfo
internal fun Flow<Preferences>.toTokenInfo(): Flow<TokenInfo?> = map { preferences ->
    val token = preferences[TokenManager.TOKEN_KEY]

    // ✅ Verifica se o token existe
    if (token != null) {
        // Each missing field gets a default, so a stored token with no counts yields dailyUses 0,
        // usesRemaining 6 and hasActiveToken false.
        TokenInfo(
            token = token,
            expiresAt = preferences[TokenManager.EXPIRES_AT_KEY] ?: "",
            dailyUses = preferences[TokenManager.DAILY_USES_KEY] ?: 0,
            usesRemaining = preferences[TokenManager.USES_REMAINING_KEY] ?: 6,
            hasActiveToken = preferences[TokenManager.HAS_ACTIVE_TOKEN_KEY] ?: false,
            plan = preferences[TokenManager.PLAN_KEY] ?: "monthly",
            updatedAt = preferences[TokenManager.UPDATED_AT_KEY] ?: ""
        )
    } else {
        null
    }
}
