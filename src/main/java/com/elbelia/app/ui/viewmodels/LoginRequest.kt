package com.elbelia.app.ui.viewmodels

// LOGIN MODELS
data class LoginRequest(
    val email: String? = null,
    val phone: String? = null,
    val password: String,
    val device_id: String
)
