/*
 * Asks the user to confirm deleting a stop, using an AlertDialog. Confirm launches the suspend
 * onConfirm in this dialog's own coroutine scope and does not call onDismiss, so the caller must
 * hide the dialog after the deletion. Cancel, back and a tap outside all call onDismiss.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/** Confirmation before deleting a stop; the card shows its address and complement. */
@Composable
fun DeleteStopDialog(
    stop: Stop,
    onConfirm: suspend () -> Unit,
    onDismiss: () -> Unit
) {
    // This scope belongs to the dialog's composition. If the caller removes the dialog before
    // onConfirm finishes, the launched deletion is cancelled.
    val coroutineScope = rememberCoroutineScope()
    // With onDismissRequest set to onDismiss, back or an outside tap behaves exactly like the
    // Cancelar button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("🗑️ Excluir Parada", fontWeight = FontWeight.Bold) },
        text = {
            Column {
                Text("Tem certeza que deseja excluir esta parada?", fontSize = 14.sp)
                Spacer(Modifier.height(8.dp))
                Card(modifier = Modifier.fillMaxWidth()) {
                    // The card's ColumnScope is passed to the content that DeleteStopCardContent
                    // builds for this stop.
                    DeleteStopCardContent(stop)(this)
                }
                Spacer(Modifier.height(8.dp))
                Text("Esta ação não pode ser desfeita.", fontSize = 12.sp, color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = {
            Button(
                onClick = { coroutineScope.launch { onConfirm() } },
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
            ) { Text("Excluir") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        }
    )
}
