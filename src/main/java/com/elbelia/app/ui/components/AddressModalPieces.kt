/*
 * Shared Compose pieces for the add and edit address modals: a title bar with a close button, a
 * card with the stop's current address, a "mark on the map" prompt and button, the search field, a
 * click factory for picking a suggestion, and the row that draws one suggestion. SearchField does
 * not own its state; the modal passes in userTyped and query as MutableState, so the field and the
 * modal's search logic read and write the same two values. DismissHeader is only AddressHeader
 * with the edit title, so both modals share one header layout.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.elbelia.app.models.AddressSuggestion
import com.elbelia.app.utils.ServerPlacesManager
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ── Peças comuns dos modais de endereço (adicionar / editar) ─────────────────

@Composable
internal fun AddressHeader(onClose: () -> Unit, title: String = "Adicionar Endereço") {
    // The close action is the icon button on the left, before the title. The title defaults to the
    // add wording, so the edit modal goes through DismissHeader to get its own title.
    Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onClose, content = ComposableSingletonsEditAddressModal.backIcon)
        Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
    }
}

@Composable
internal fun DismissHeader(onDismiss: () -> Unit) {
    // Any change to AddressHeader's layout reaches both the add and the edit modal through this
    // call.
    AddressHeader(onClose = onDismiss, title = "Editar Endereço")
}

@Composable
internal fun EditAddressStopHeader(stop: Stop) {
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
        Text("Endereço atual:", fontSize = 12.sp, color = MaterialTheme.colorScheme.onPrimaryContainer)
        Text(stop.address, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onPrimaryContainer)
        // The complement line appears only when it is non-empty, so a stop without a complement
        // shows just the label and the address.
        if (stop.complement.isNotEmpty()) {
            Text(stop.complement, fontSize = 13.sp, color = MaterialTheme.colorScheme.onPrimaryContainer)
        }
    }
}

@Composable
internal fun FloatingMarkerButton(onClick: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
        Text("Não encontrou? Marque o local no mapa", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.width(4.dp))
        // The gap above the button comes from its 6dp top padding, and fillMaxWidth stretches it
        // across the card.
        Button(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
            content = ComposableSingletonsEditAddressModal.openMapLabel
        )
    }
}

/**
 * Search field shared by the address modals. Typing marks userTyped, which is what lets the
 * modal's debounced search run; text put in by code (the pre-filled street) does not search.
 */
@Composable
internal fun SearchField(userTyped: MutableState<Boolean>, query: MutableState<String>) {
    // Every keystroke sets userTyped to true before it stores the text. The supporting hint shows
    // only while userTyped is false and query is non-empty, which is the case when the modal
    // pre-fills the street. After the first edit the hint stays hidden unless the caller sets
    // userTyped back to false.
    OutlinedTextField(
        value = query.value,
        onValueChange = {
            userTyped.value = true
            query.value = it
        },
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        placeholder = { Text("Digite o endereço...") },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = "Buscar") },
        trailingIcon = if (query.value.isNotEmpty()) {
            {
                // Clearing the field also counts as typing. userTyped becomes true, and because
                // query is now empty this trailing clear icon is removed on the next composition.
                IconButton(onClick = {
                    userTyped.value = true
                    query.value = ""
                }) {
                    Icon(Icons.Default.Close, contentDescription = "Limpar")
                }
            }
        } else null,
        supportingText = if (!userTyped.value && query.value.isNotEmpty()) ComposableSingletonsEditAddressModal.streetWithoutNumberHint else null,
        singleLine = true,
        shape = RoundedCornerShape(12.dp)
    )
}

/**
 * Returns a closure over one suggestion, so each row can build its own click handler. It passes
 * displayName, not fullAddress, with the coordinates. Example: displayName "Rua A, 10", latitude
 * -23.5 and longitude -46.6 call onConfirm("Rua A, 10", -23.5, -46.6).
 */
internal fun confirmSuggestionClick(
    onConfirm: (String, Double, Double) -> Unit,
    suggestion: AddressSuggestion
): () -> Unit = { onConfirm(suggestion.displayName, suggestion.latitude, suggestion.longitude) }

@Composable
internal fun SuggestionRow(suggestion: AddressSuggestion) {
    Column(modifier = Modifier.padding(12.dp)) {
        Text(text = suggestion.displayName, fontWeight = FontWeight.Bold)
        // The second line appears only when fullAddress is non-empty and differs from displayName.
        // When the two are equal, the row shows the bold name alone and does not repeat it.
        if (suggestion.fullAddress.isNotEmpty() && suggestion.fullAddress != suggestion.displayName) {
            Text(text = suggestion.fullAddress, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
