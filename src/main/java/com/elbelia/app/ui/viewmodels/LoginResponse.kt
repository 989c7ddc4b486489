/*
 * Login result: user info plus optional token, subscription and device ID.
 */
package com.elbelia.app.ui.viewmodels

data class LoginResponse(
    val user: UserInfoResponse,
    val token: TokenInfoResponse?,
    val subscription: Map<String, String>?,
    val device_id: String? = null
)
