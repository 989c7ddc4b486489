package com.elbelia.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.elbelia.app.models.AddressSuggestion

/**
 * Holds MutableState objects rather than values. Reading .value inside invoke() ties recomposition
 * to later changes in suggestions and isSearching.
 */
internal class EditAddressContent(
    private val suggestions:        MutableState<List<AddressSuggestion>>,
    private val onConfirm:          (String, Double, Double) -> Unit,
    private val onDismiss:          () -> Unit,
    private val currentStop:        Stop,
    private val onUseFloatingMarker: () -> Unit,
    private val userTyped:          MutableState<Boolean>,
    private val searchQuery:        MutableState<String>,
    private val isSearching:        MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {
        // Order matters: all fixed-height cards come first, so the weighted list below them gets
        // whatever height remains.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Header fixo no topo (não faz scroll)
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(0.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                DismissHeader(onDismiss)
            }

            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
            ) {
                EditAddressStopHeader(currentStop)
            }

            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF3E0))  // Cor suave de destaque
            ) {
                FloatingMarkerButton(onUseFloatingMarker)
            }

            // Campo de busca
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                SearchField(userTyped, searchQuery)
            }

            // This is independent of the suggestions check, so the spinner and the previous
            // results can show together.
            if (isSearching.value) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("Buscando endereços...", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }

            // Shown only when there are results. Its weight(1f) gives it the height left under the
            // fixed cards, so only the suggestions scroll while the header, marker button and
            // search field stay in place.
            if (suggestions.value.isNotEmpty()) {
                // LazyColumn dentro do Content ocupa o espaço disponível
                LazyColumn(
                    modifier = Modifier.weight(1f),  // Ocupa o espaço restante
                    contentPadding = PaddingValues(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Reads the state once, so every item and its click handler in this pass use
                    // the same list.
                    val list = suggestions.value
                    items(list) { s ->
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(onClick = confirmSuggestionClick(onConfirm, s)),
                            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                        ) {
                            SuggestionRow(s)
                        }
                    }
                }
            }
        }
    }
}
