package com.elbelia.app.ui.components

import androidx.compose.runtime.MutableState
import com.elbelia.app.utils.TokenManager

// Carrega o id do usuário usado no link de vínculo da assinatura
internal suspend fun loadSubscriptionUserId(
    tokenManager: TokenManager,
    subscriptionUserId: MutableState<String>
) {
    // Without stored user info or userId, the id becomes an empty string.
    subscriptionUserId.value = tokenManager.getUserInfo()?.userId ?: ""
}
