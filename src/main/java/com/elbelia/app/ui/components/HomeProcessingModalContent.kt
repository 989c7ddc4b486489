/*
 * Shows a processing dialog that the user cannot close while a spreadsheet is handled.
 * HomeProcessingModal draws nothing unless uiState.showModal is true. Otherwise it opens a Dialog
 * that ignores back presses and outside taps, wraps a rounded Card, and builds
 * HomeProcessingModalContent from five fields of HomeViewModel.HomeUiState on every composition.
 * That content lists connectivity, an optional token line, the status text and a circular progress
 * ring with its percentage.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elbelia.app.utils.TokenInfo
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.elbelia.app.ui.viewmodels.HomeViewModel

/**
 * Holds one snapshot of the state fields. In each nullable Boolean, null means the check is still
 * running and false means it failed.
 */
private class HomeProcessingModalContent(
    private val internetOk: Boolean?,
    private val serverOk: Boolean?,
    private val tokenInfo: TokenInfo?,
    private val statusMessage: String,
    private val progress: Int
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier
                .padding(24.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // ── Status de conectividade ──────────────────────────────
            Text(
                text = "Processando Planilha",
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold

                )

            // Three-way mapping: true gives OK, false gives failure, and null gives
            // "Verificando...". The server line below follows the same rule.
            Text(
                text = "Internet: " + if (internetOk == true) "✅ OK"
                    else if (internetOk == false) "❌ Falha"
                    else "Verificando...",
                fontSize = 13.sp
            )
            Text(
                text = "Servidor CEP: " + if (serverOk == true) "✅ OK"
                    else if (serverOk == false) "❌ Falha"
                    else "Verificando...",
                fontSize = 13.sp
            )
            val token = tokenInfo
            // When no token info is present, the token line is left out entirely rather than
            // showing a placeholder.
            if (token != null) {
                Text(text = "Token: ✅ Válido (${token.usesRemaining} usos)", fontSize = 13.sp)
            }

            // ── Status de progresso ──────────────────────────────────
            Spacer(Modifier.height(8.dp))
            // An empty status message falls back to the generic text, so this slot never renders
            // blank.
            Text(
                text = statusMessage.ifEmpty { "Processando dados..." },
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(Modifier.height(8.dp))
            // progress is treated as a percentage and scaled to the indicator's fractional range,
            // so 45 becomes 0.45f; zero or negative values give 0f.
            CircularProgressIndicator(
                progress = if (progress > 0) progress / 100f else 0f,
                modifier = Modifier.size(56.dp)
            )
            // Shows the raw integer, so for values from 0 to 100 the label matches the ring's
            // fill.
            Text(
                text = "$progress%",
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )


        }
    }
}

/**
 * Modal de processamento da planilha; aparece enquanto uiState.showModal for true.
 * Não fecha por toque fora nem pelo voltar: o HomeViewModel o fecha ao terminar ou falhar.
 */
@Composable
fun HomeProcessingModal(
    uiState: HomeViewModel.HomeUiState,
    onDismiss: () -> Unit = HomeProcessingModalNoOp
) {
    // Returning before Dialog means nothing is composed while showModal is false. The dialog
    // appears on the recomposition where the flag turns true.
    if (!uiState.showModal) return
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        Card(shape = RoundedCornerShape(16.dp)) {
            // Passing this hands the Card's ColumnScope to the content's invoke.
            HomeProcessingModalContent(
                uiState.internetOk,
                uiState.serverOk,
                uiState.tokenInfo,
                uiState.statusMessage,
                uiState.progress
            )(this)
        }
    }
}
