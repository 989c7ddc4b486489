package com.elbelia.app.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState

// Abre a página de vínculo da assinatura no navegador
internal fun openSubscriptionLink(
    context: Context,
    subscriptionUserId: MutableState<String>
) {
    // The id is read at call time; an empty id leaves the id parameter empty.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://subscriptions.example/?id=${subscriptionUserId.value}"))
    context.startActivity(intent)
}
