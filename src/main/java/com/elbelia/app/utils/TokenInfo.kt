/*
 * Carries a token with its expiry, use counts, active flag and plan.
 */
package com.elbelia.app.utils

data class TokenInfo(
    val token: String,
    val expiresAt: String,
    val dailyUses: Int,
    val usesRemaining: Int,
    val hasActiveToken: Boolean,
    val plan: String,
    val updatedAt: String
)
