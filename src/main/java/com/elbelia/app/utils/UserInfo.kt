package com.elbelia.app.utils

/**
 * The signed-in user as stored by TokenManager.saveUserInfo.
 */
data class UserInfo(
    val email: String,
    val name: String,
    val phone: String?,
    val userId: String,
    val deviceId: String
)
