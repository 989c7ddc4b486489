/*
 * Shows a modal for replacing a sequence value. EditSequenceDialog holds the editable draft and a
 * coroutine scope, and wraps the stateless EditSequenceModalContent in a card inside a Dialog. The
 * content binds a text field directly to the draft and offers Cancel and Save. Save first writes
 * the draft back and then launches a coroutine that runs confirmEditSequence, and only after that
 * calls onDismiss. Cancel and outside dismissal call onDismiss without saving.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch

/**
 * Stateless layout whose draft lives in the caller's MutableState, so every keystroke is already
 * visible to the caller. Cancel only calls onClose and leaves nothing saved. Save hands the draft
 * to onSequenceChange and then calls onSave.
 */
@Composable
private fun EditSequenceModalContent(
    currentSequence: String,
    sequence: MutableState<String>,
    onClose: () -> Unit,
    onSequenceChange: (String) -> Unit,
    onSave: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "📝 Editar Sequência",
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface
        )
        // currentSequence arrives display-ready: the dialog replaces an empty value with "-"
        // before passing it in.
        Text(
            text = "Sequência atual: $currentSequence",
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            text = "Digite a nova sequência para esta parada:\n\nPode ser código de barras, número do pedido, etc.\nUse números, letras ou símbolos\nExemplo: BR123456789, PED-001, etc.",
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The value is read from the shared state on each recomposition, and onValueChange writes
        // it back; the field height is fixed at 100.dp whatever the text length.
        TextField(
            value = sequence.value,
            onValueChange = { sequence.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp),
            placeholder = {
                Text(text = "Nova sequência")
            },
            colors = TextFieldDefaults.colors(
                focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant
            )
        )
        // Both buttons use weight(1f), so they split the width left after the 8.dp gap equally.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            Button(
                onClick = {
                    onClose()
                },
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant,
                    contentColor = MaterialTheme.colorScheme.onSurface
                )
            ) {
                Text(text = "❌ Cancelar", fontSize = 12.sp, maxLines = 1)
            }
            // onSequenceChange runs before onSave, so the save step reads the final draft text.
            Button(
                onClick = {
                    onSequenceChange(sequence.value)
                    onSave()
                },
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary
                )
            ) {
                Text(text = "✅ Salvar", fontSize = 12.sp, maxLines = 1)
            }
        }
    }
}

/**
 * Edit-sequence dialog: the draft starts as the current sequence; "Salvar" passes it to
 * onEditSequence (RealMapViewModel.handleEditSequence) and then closes.
 */
@Composable
fun EditSequenceDialog(
    currentSequence: String,
    onEditSequence: suspend (String) -> Unit,
    onDismiss: () -> Unit
) {
    // The scope is bound to this composition, so leaving it cancels a save coroutine that is still
    // running.
    val coroutineScope = rememberCoroutineScope()
    // Keyed on currentSequence: if the caller passes a new current value, for example "PED-001"
    // changing to "PED-002", the draft resets to it and unsaved edits are lost.
    val sequence = remember(currentSequence) { mutableStateOf(currentSequence) }
    // Not keyed, so it survives changes to currentSequence; confirmEditSequence sets it false once
    // the save completes.
    val showEditSequenceModal = remember { mutableStateOf(true) }
    // Back press or an outside tap calls onDismiss directly and skips any save.
    Dialog(onDismissRequest = onDismiss) {
        Card(shape = RoundedCornerShape(16.dp)) {
            EditSequenceModalContent(
                currentSequence = currentSequence.ifEmpty { "-" },
                sequence = sequence,
                onClose = onDismiss,
                onSequenceChange = { sequence.value = it },
                onSave = {
                    coroutineScope.launch {
                        // Suspends until onEditSequence finishes, so onDismiss runs only after a
                        // successful save; if the save throws, onDismiss is not reached.
                        confirmEditSequence(onEditSequence, sequence, showEditSequenceModal)
                        onDismiss()
                    }
                }
            )
        }
    }
}
