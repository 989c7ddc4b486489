package com.elbelia.app.models

/**
 * Reply of the refresh-token endpoint. Only hasActiveToken is always present; the other fields are
 * null when the server leaves them out.
 */
data class RefreshTokenResponse(
    val hasActiveToken: Boolean,
    val token: String? = null,
    val expiresAt: String? = null,
    val dailyUses: Int? = null,
    val usesRemaining: Int? = null,
    val plan: String? = null
)
