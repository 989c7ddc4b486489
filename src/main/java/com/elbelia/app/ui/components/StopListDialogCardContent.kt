/*
 * Draws the stop list dialog's card body around a search query held in shared MutableState: a
 * title row with a close button, a search field bound to that state, and a match count under the
 * field. Typing writes searchQuery.value, which recomposes this body and recounts matches through
 * Stop.matchesQuery. Closing the dialog and tapping the clear icon both reset the query to empty,
 * as StopListSelectStopAction does after a selection. The stops list is only counted here, never
 * filtered or drawn.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elbelia.app.ui.theme.StatusGreen

// Card body of the stop list dialog: header with close button, search field and match count.
internal class StopListDialogCardContent(
    private val searchQuery: MutableState<String>,
    private val stops: List<Stop>,
    private val onDismiss: () -> Unit
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        // Delegated read of the state, so each recomposition sees the current query and any write
        // to it recomposes this body.
        val query by searchQuery
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "📋 Paradas",
                    fontWeight = FontWeight.Bold,
                    fontSize = 20.sp,
                    color = MaterialTheme.colorScheme.primary
                )
                // onDismiss runs first, then also clears the query, so the next time the dialog
                // opens the search starts empty.
                IconButton(onClick = { onDismiss().also { searchQuery.value = "" } }) {
                    Icon(Icons.Default.Close, contentDescription = "Fechar")
                }
            }

            Spacer(Modifier.height(12.dp))

            OutlinedTextField(
                value = query,
                onValueChange = { searchQuery.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Buscar endereço ou loja...") },
                leadingIcon = {
                    Icon(Icons.Default.Search, contentDescription = "Buscar")
                },
                trailingIcon = if (query.isNotEmpty()) {
                    {
                        // The clear button empties only the query and leaves the dialog open;
                        // passing null instead of this lambda when the query is empty removes the
                        // trailing slot.
                        IconButton(onClick = { searchQuery.value = "" }) {
                            Icon(Icons.Default.Close, contentDescription = "Limpar")
                        }
                    }
                } else null,
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = MaterialTheme.colorScheme.primary,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline
                )
            )

            // The count line appears only after something is typed, so an empty query shows no
            // result message.
            if (query.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                // Recounted on every recomposition. A query of three spaces is non-empty here, but
                // matchesQuery trims it to an empty string, which every field contains, so all
                // stops count.
                val count = stops.count { it.matchesQuery(query) }
                Text(
                    if (count > 0) "🔍 $count resultado(s) encontrado(s)" else "❌ Nenhum resultado encontrado",
                    fontSize = 13.sp,
                    color = if (count > 0) StatusGreen else Color(0xFFFF5252),
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

// A stop matches when the query (ignoring case and surrounding blanks) appears in its address,
// complement, neighborhood, zip code or sequence.
internal fun Stop.matchesQuery(query: String): Boolean {
    // Trimming makes "  rua " match the same stops as "rua".
    val q = query.trim()
    // Each of the five fields is checked in order and the search stops at the first one that
    // contains the trimmed query, with case ignored.
    return listOf(address, complement, neighborhood, zipcode, sequence).any { it.contains(q, ignoreCase = true) }
}
