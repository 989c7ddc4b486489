/*
 * Two public dialogs, one for undoing a delivery and one for undoing a skip, differ only in their
 * title and message. Both hand off to the private UndoConfirmDialog, which shows the stop's
 * address in bold above the message. The confirm callback is a suspend function launched in a
 * scope owned by the dialog. Dismissal, whether by Cancel or by tapping outside, calls onDismiss
 * directly.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/** Confirmation before a delivered stop goes back to pending. */
@Composable
fun UndoDeliveryConfirmDialog(
    stop: Stop,
    onConfirm: suspend () -> Unit,
    onDismiss: () -> Unit
) {
    UndoConfirmDialog(
        title = "↩ Desfazer entrega?",
        message = "A parada voltará a ficar pendente.",
        stop = stop,
        onConfirm = onConfirm,
        onDismiss = onDismiss
    )
}

/** Confirmation before a skipped ("não entregue") stop goes back to pending. */
@Composable
fun UndoSkipConfirmDialog(
    stop: Stop,
    onConfirm: suspend () -> Unit,
    onDismiss: () -> Unit
) {
    UndoConfirmDialog(
        title = "↩ Desfazer pulo?",
        message = "A parada não entregue voltará a ficar pendente.",
        stop = stop,
        onConfirm = onConfirm,
        onDismiss = onDismiss
    )
}

@Composable
private fun UndoConfirmDialog(
    title: String,
    message: String,
    stop: Stop,
    onConfirm: suspend () -> Unit,
    onDismiss: () -> Unit
) {
    // The scope is remembered with the dialog, so a confirm still running is cancelled if the
    // dialog leaves the composition. The Desfazer button does not call onDismiss, so closing the
    // dialog after a confirm is left to onConfirm or to the caller's state.
    val coroutineScope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = {
            Column {
                Text(stop.address, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                Spacer(Modifier.height(8.dp))
                Text(message, fontSize = 14.sp)
            }
        },
        confirmButton = {
            Button(onClick = { coroutineScope.launch { onConfirm() } }) { Text("Desfazer") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        }
    )
}
