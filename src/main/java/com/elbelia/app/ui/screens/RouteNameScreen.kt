/*
 * Shows a progress card while a route is set up, then hands the new route id to onDone. On
 * entering composition it takes the route name and server route id from SharedDataViewModel,
 * passes them with sharedData to RouteSetupViewModel.setup, and collects the view model's state
 * flow. A second effect keyed on that state calls onDone once the state becomes Done, showing a
 * toast first if osrmFailed is set. While Idle or Loading a spinner card is drawn, and on Error a
 * card with the message and a button that calls onDismiss.
 */
package com.elbelia.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elbelia.app.ui.viewmodels.RouteSetupState
import com.elbelia.app.ui.viewmodels.RouteSetupViewModel
import com.elbelia.app.ui.viewmodels.SharedDataViewModel

// ─────────────────────────────────────────────
// Nomear rota
// ─────────────────────────────────────────────

@Composable
fun RouteNameScreen(
    stopCount: Int,
    sharedData: List<List<String>>,
    sharedViewModel: SharedDataViewModel,
    onDone: (routeId: String) -> Unit,
    onDismiss: () -> Unit
) {
    // Kept so the toast can be shown from inside the navigation effect.
    val context = LocalContext.current
    // viewModel() returns the same instance for the same ViewModelStoreOwner, so setup progress
    // survives recomposition.
    val vm: RouteSetupViewModel = viewModel()
    val state by vm.state.collectAsState()

    // Both flags are remembered across recompositions, and they make setup and onDone run at most
    // once while the screen stays in composition.
    var hasStarted by remember { mutableStateOf(false) }
    var hasNavigated by remember { mutableStateOf(false) }

    // Gera nome sugerido: "DD/MM - Manhã" (ou Tarde/Noite)
    val suggestedName = remember {
        // Uses the device's default time zone. Calendar.MONTH is zero-based, hence the +1: 3 March
        // at 14:30 gives "03/03 - Tarde".
        val now = java.util.Calendar.getInstance()
        val day = "%02d".format(now.get(java.util.Calendar.DAY_OF_MONTH))
        val month = "%02d".format(now.get(java.util.Calendar.MONTH) + 1)
        val hour = now.get(java.util.Calendar.HOUR_OF_DAY)
        // Hours 0–11 give Manhã, 12–17 give Tarde and 18–23 give Noite.
        val period = when {
            hour < 12 -> "Manhã"
            hour < 18 -> "Tarde"
            else      -> "Noite"
        }
        "$day/$month - $period"
    }

    // Inicia setup automaticamente ao montar a tela
    LaunchedEffect(Unit) {
        if (!hasStarted) {
            hasStarted = true
            // The server name wins unless it is null or blank: ifBlank covers blank text and the
            // elvis covers null. The value is read once here and not observed afterwards.
            val nameToUse = sharedViewModel.serverRouteName.value
                ?.ifBlank { suggestedName }
                ?: suggestedName
            // May be null. It is passed through unchanged for the view model to handle.
            val serverRouteId = sharedViewModel.serverRouteId.value

            // setup is expected to drive state from Idle through Loading to Done or Error, and the
            // UI below reacts to each of these.
            vm.setup(routeName = nameToUse, sharedData = sharedData, serverRouteId = serverRouteId)
        }
    }

    // Navega ao concluir — usa hasNavigated para evitar dupla chamada em recomposições
    LaunchedEffect(state) {
        if (state is RouteSetupState.Done && !hasNavigated) {
            hasNavigated = true
            val done = state as RouteSetupState.Done
            // A failed street-routing step does not block navigation. The user only sees this
            // warning, and the route id is still delivered.
            if (done.osrmFailed) {
                Toast.makeText(context, "Rota nas ruas indisponível", Toast.LENGTH_LONG).show()
            }
            onDone(done.routeId)
        }
    }

    // ── UI durante carregamento ──
    // RouteNameScreen existe apenas para mostrar progresso.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Binding s lets the branches smart-cast, for example to read s.message on the Error card.
        when (val s = state) {
            is RouteSetupState.Idle,
            is RouteSetupState.Loading -> {
                // Idle shares this card with Loading. It shows "Iniciando..." because only Loading
                // carries a message.
                val msg = (s as? RouteSetupState.Loading)?.message ?: "Iniciando..."
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    ),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    Column(
                        modifier = Modifier.padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                        Text(
                            text = msg,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium,
                            color = MaterialTheme.colorScheme.onSurface
                        )
                    }
                }
            }

            is RouteSetupState.Error -> {
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    ),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    Column(
                        modifier = Modifier.padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        Text("❌ Erro", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Text(s.message, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                        // The error card offers no retry. Leaving through onDismiss is the only
                        // action.
                        Button(onClick = onDismiss) { Text("Voltar") }
                    }
                }
            }
            is RouteSetupState.Done -> { /* aguarda LaunchedEffect navegar */ }
            else -> { /* ignore */ }
        }
    }
}
