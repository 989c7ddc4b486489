package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Overwrites every token field in one edit. UPDATED_AT uses local time with no zone offset.
 */
internal fun MutablePreferences.saveToken(
    token: String,
    expiresAt: String,
    dailyUses: Int,
    usesRemaining: Int,
    plan: String,
    hasActiveToken: Boolean = true
) {
    this[TokenManager.TOKEN_KEY] = token
    this[TokenManager.EXPIRES_AT_KEY] = expiresAt
    this[TokenManager.DAILY_USES_KEY] = dailyUses
    this[TokenManager.USES_REMAINING_KEY] = usesRemaining
    // Active unless the caller says the server reported otherwise (an unpaid login), whatever
    // expiresAt says.
    this[TokenManager.HAS_ACTIVE_TOKEN_KEY] = hasActiveToken
    this[TokenManager.PLAN_KEY] = plan

    // ✅ Momento em que o token foi salvo
    this[TokenManager.UPDATED_AT_KEY] = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(Date())

    println("✅ Preferences editadas!")
    // O valor do token não é exibido no log
    println("🔑 TOKEN_KEY salvou: ${this[TokenManager.TOKEN_KEY]?.let { "***" }}...")
    println("📅 EXPIRES_AT_KEY salvou: ${this[TokenManager.EXPIRES_AT_KEY]}")
}
