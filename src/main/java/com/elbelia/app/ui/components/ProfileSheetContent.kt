/*
 * Assembles the profile sheet from two view models. ProfileViewModel's state flow is handed to
 * each settings row as a State, and each row reads it itself. HomeViewModel's billing flow is read
 * here on every recomposition. Billing setup starts in a one-time effect, and the subscribe
 * buttons resolve the hosting Activity from the Compose context before starting a purchase. Theme
 * and logout are not stored here; they go straight to the caller's callbacks.
 */
package com.elbelia.app.ui.components

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elbelia.app.ui.viewmodels.HomeViewModel
import com.elbelia.app.ui.viewmodels.ProfileViewModel
import com.elbelia.app.ui.viewmodels.SharedDataViewModel

/**
 * Folha de perfil (conteúdo): conta, assinatura, idioma, tipo de navegação, milhas, linha da rota,
 * modo escuro e sair. A assinatura usa o BillingManager do HomeViewModel (Google Play).
 */
@Composable
fun ProfileSheetContent(
    sharedDataViewModel: SharedDataViewModel,
    isDarkTheme: Boolean,
    onToggleDarkMode: () -> Unit,
    onLogout: () -> Unit,
    profileViewModel: ProfileViewModel = viewModel(),
    homeViewModel: HomeViewModel = viewModel()
) {
    val context = LocalContext.current
    val profileState = profileViewModel.state.collectAsState()
    // Read as .value in the call below, so any new billing state recomposes this whole function,
    // not just the subscription section.
    val billingState = homeViewModel.billingState.collectAsState()

    // Conecta o billing (e carrega o token) caso a folha de planilhas ainda não o tenha feito.
    LaunchedEffect(Unit) {
        // The Unit key runs this once per entry into the composition; closing and reopening the
        // sheet runs it again. It passes the application context, which is not tied to any one
        // Activity.
        homeViewModel.initialize(context.applicationContext, sharedDataViewModel)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary)
        ) {
            ProfileCardContent(profileState)
        }

        ProfileSheetSectionTitle("Assinatura")
        ProfileSheetContentSubscriptionContent(
            billingState = billingState.value,
            onSubscribeMonthly = ProfileSheetContentSubscribeMonthly {
                // If no Activity is found, the click does nothing; otherwise the plan id string
                // goes to launchBilling together with that Activity.
                context.findActivity()?.let { homeViewModel.launchBilling(it, "plano_mensal") }
            },
            onSubscribeYearly = ProfileSheetContentSubscribeYearly {
                context.findActivity()?.let { homeViewModel.launchBilling(it, "plano_anual") }
            },
            profileState = profileState,
            context = context
        )

        HorizontalDivider()
        ProfileSheetSectionTitle("Idioma")
        ProfileSheetContentLanguageRow(profileState, profileViewModel)

        ProfileSheetSectionTitle("Navegação")
        // These row helpers are constructed with the state and view model and then invoked; the
        // language row above is a plain composable call.
        ProfileSheetNavTypeRow(profileState, profileViewModel)()

        ProfileSheetSectionTitle("Velocidade")
        ProfileSheetMilesRow(profileState, profileViewModel)()

        ProfileSheetSectionTitle("Linha da rota")
        ProfileSheetRouteLineRow(profileState, profileViewModel)()

        ProfileSheetSectionTitle("Aparência")
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = if (isDarkTheme) "Modo escuro" else "Modo claro",
                fontSize = 14.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // There is no local toggle state: the switch shows isDarkTheme and changes only after
            // the caller flips the theme and recomposes this sheet.
            Switch(
                checked = isDarkTheme,
                onCheckedChange = ProfileSheetDarkModeAction(onToggleDarkMode),
                colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = MaterialTheme.colorScheme.primary)
            )
        }

        HorizontalDivider()
        // Calls onLogout directly; nothing in this sheet clears its own state first.
        TextButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) {
            ExitIcon()
            Spacer(Modifier.width(8.dp))
            SignOutText()
        }
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
private fun ProfileSheetSectionTitle(title: String) {
    Text(title, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

// A Activity por trás do contexto do Compose (o fluxo de compra do Google Play precisa dela).
private fun Context.findActivity(): Activity? {
    // Walks down the ContextWrapper chain via baseContext and returns the first Activity. An
    // Activity is itself a ContextWrapper, so the check inside the loop catches it. When the chain
    // ends at a context that is not a wrapper, the result is null.
    var ctx: Context? = this
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}
