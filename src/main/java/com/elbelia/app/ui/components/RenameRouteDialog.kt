package com.elbelia.app.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Diálogo de nome da rota. name é o pendingRouteName do MapState (onNameChange = setPendingRouteName);
 * um nome em branco recebe o nome sugerido no view model.
 */
@Composable
fun RenameRouteDialog(
    name: String,
    onNameChange: (String) -> Unit,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Renomear rota") },
        text = {
            OutlinedTextField(
                value = name,
                onValueChange = onNameChange,
                singleLine = true,
                label = { Text("Nome da rota") },
                placeholder = { Text("Ex.: 17/12 - Manhã") }
            )
        },
        confirmButton = { TextButton(onClick = { onConfirm(name) }) { Text("Salvar") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}
