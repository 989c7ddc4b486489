package com.elbelia.app.ui.viewmodels

// Modelo de resposta com as informações do token do usuário
data class TokenInfoResponse(
    val token: String,
    val expires_at: String?,
    val daily_uses: Int = 0,
    val uses_remaining: Int = 6,
    val has_active_token: Boolean = true
)
