package com.elbelia.app.ui.viewmodels

// Modelo de resposta com o id e os dados básicos do usuário
data class UserInfoResponse(
    val id: String,
    val email: String? = null,
    val phone: String? = null,
    val name: String? = null,
    val device_id: String? = null
)
