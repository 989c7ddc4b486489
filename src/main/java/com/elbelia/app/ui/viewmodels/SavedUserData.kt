package com.elbelia.app.ui.viewmodels

import com.elbelia.app.utils.TokenInfo
import com.elbelia.app.utils.UserInfo

/**
 * Data class para representar os dados do usuário salvos
 */
data class SavedUserData(
    val userInfo: UserInfo,
    val tokenInfo: TokenInfo?,
    val subscriptionInfo: Map<String, String>?,
    val savedPassword: String?
)
