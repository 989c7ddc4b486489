/*
 * Gathers profile settings, account details and usage counters into one immutable value.
 */
package com.elbelia.app.ui.viewmodels

/**
 * The defaults describe a profile not yet loaded: loading starts true, with zero daily uses and
 * six remaining.
 */
data class ProfileState(
    val language: String = "pt",
    val navType: String = "internal",
    val hideRouteLine: Boolean = false,
    val darkMap: Boolean = false,
    val useMiles: Boolean = false,
    val userEmail: String = "",
    val userName: String = "",
    val planExpiry: String = "",
    val plan: String = "",
    val dailyUses: Int = 0,
    val usesRemaining: Int = 6,
    val hasActiveToken: Boolean = false,
    val userId: String = "",
    val loading: Boolean = true
)
