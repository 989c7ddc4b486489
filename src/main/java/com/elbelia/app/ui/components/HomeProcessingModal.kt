package com.elbelia.app.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.elbelia.app.ui.viewmodels.HomeViewModel

/**
 * Modal de processamento da planilha; aparece enquanto uiState.showModal for true.
 * Não fecha por toque fora nem pelo voltar: o HomeViewModel o fecha ao terminar ou falhar.
 */
@Composable
fun HomeProcessingModal(
    uiState: HomeViewModel.HomeUiState,
    onDismiss: () -> Unit = HomeProcessingModalNoOp
) {
    if (!uiState.showModal) return
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        Card(shape = RoundedCornerShape(16.dp)) {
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
