/*
 * Builds the subscription section of the profile sheet from the profile state and the billing
 * state. With an active token it shows the plan name, expiry date, today's usage count and a
 * progress bar. Otherwise it offers monthly and yearly purchase buttons, each enabled only when
 * billing is connected and the matching product has loaded, plus a button for linking a
 * subscription bought on the site. The purchase callbacks come from the caller, while the link
 * button uses a value filled in from TokenManager after this branch first composes.
 */
package com.elbelia.app.ui.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elbelia.app.R
import com.elbelia.app.ui.viewmodels.ProfileState
import com.elbelia.app.utils.BillingState
import com.elbelia.app.utils.TokenManager

@Composable
fun ProfileSheetContentSubscriptionContent(
    billingState: BillingState,
    onSubscribeMonthly: () -> Unit,
    onSubscribeYearly: () -> Unit,
    profileState: State<ProfileState>,
    context: Context
) {
    if (profileState.value.hasActiveToken) {
        // Any plan string other than yearly or monthly, including an empty one, falls back to the
        // generic active-plan label.
        val planLabel = when (profileState.value.plan) {
            "yearly" -> "Plano Anual"
            "monthly" -> "Plano Mensal"
            else -> "Plano Ativo"
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(Icons.Filled.CheckCircle, null, tint = Color(0xFF4CAF50), modifier = Modifier.size(20.dp))
            Text(planLabel, fontWeight = FontWeight.SemiBold, fontSize = 15.sp, color = Color(0xFF4CAF50))
        }
        Spacer(Modifier.height(8.dp))
        Text("Expira em: ${profileState.value.planExpiry}", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(10.dp))
        // The daily total is derived as uses left plus uses already made, so 3 used with 7
        // remaining gives a total of 10.
        val totalDaily = profileState.value.usesRemaining + profileState.value.dailyUses
        // Guarding a zero total avoids a division by zero and leaves the bar empty; with 3 of 10
        // used, the bar sits at 0.3.
        val progressVal = if (totalDaily > 0) profileState.value.dailyUses.toFloat() / totalDaily else 0f
        Text("Usos hoje: ${profileState.value.dailyUses}/${totalDaily}", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(4.dp))
        LinearProgressIndicator(
            progress = progressVal,
            modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
            color = MaterialTheme.colorScheme.primary,
            trackColor = MaterialTheme.colorScheme.outline
        )
        Spacer(Modifier.height(4.dp))
        Text("${profileState.value.usesRemaining} planilhas restantes hoje", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    } else {
        Text("Sem assinatura ativa", fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(10.dp))
        Button(
            onClick = onSubscribeMonthly,
            modifier = Modifier.fillMaxWidth(),
            enabled = billingState.isConnected && billingState.monthlyProduct != null,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
        ) {
            ProfileSheetContentMonthlyLabel(billingState)
        }
        Spacer(Modifier.height(8.dp))
        Button(
            onClick = onSubscribeYearly,
            modifier = Modifier.fillMaxWidth(),
            enabled = billingState.isConnected && billingState.yearlyProduct != null,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))
        ) {
            ProfileSheetContentYearlyLabel(billingState)
        }
        Spacer(Modifier.height(8.dp))
        // remember keeps one TokenManager for as long as this branch stays in composition, so
        // recomposition does not build a new one.
        val tokenManager = remember { TokenManager(context) }
        // Text loaded from the TokenManager once this content enters composition
        val tokenValue = remember { mutableStateOf("") }
        // Keyed on Unit, the effect runs once when this branch enters composition and is cancelled
        // if the branch leaves, for example when a token becomes active. Re-entering the branch
        // starts the effect again with freshly remembered state.
        LaunchedEffect(Unit) { loadSubscriptionUserId(tokenManager, tokenValue) }
        // The click reads tokenValue at tap time, so a tap made before the load finishes sees the
        // state as it is at that moment.
        Button(
            onClick = { openSubscriptionLink(context, tokenValue) },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00897B))
        ) {
            ProfileSheetContentSignInLabel()
        }
        // Shown only while billing is not connected, which is also when both purchase buttons are
        // disabled.
        if (!billingState.isConnected) {
            Spacer(Modifier.height(6.dp))
            Text("Conectando ao Google Play...", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * The monthly button label is the localized subscribe text with the price string resource filled
 * in once the product has loaded, and a dimmed loading message until then. The price comes from
 * resources, not from the product.
 */
@Composable
private fun ProfileSheetContentMonthlyLabel(billingState: BillingState) {
    if (billingState.monthlyProduct != null) {
        Text(stringResource(R.string.monthly_subscribe_btn, stringResource(R.string.monthly_price)), fontWeight = FontWeight.SemiBold)
    } else {
        Text("Carregando preços...", color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
    }
}


/**
 * Mirrors the monthly label, but is keyed on the yearly product and uses the yearly string
 * resources.
 */
@Composable
private fun ProfileSheetContentYearlyLabel(billingState: BillingState) {
    if (billingState.yearlyProduct != null) {
        Text(stringResource(R.string.yearly_subscribe_btn, stringResource(R.string.yearly_price)), fontWeight = FontWeight.SemiBold)
    } else {
        Text("Carregando preços...", color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
    }
}


/**
 * Fixed label for the site-link button; unlike the purchase labels, it does not depend on billing
 * state.
 */
@Composable
private fun ProfileSheetContentSignInLabel() {
    // Abre a página de vínculo da assinatura (comprada no site) com o id do usuário.
    Text("Vincular assinatura do site", fontWeight = FontWeight.SemiBold)
}
