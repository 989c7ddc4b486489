/*
 * Builds the body of an address-picking modal in Jetpack Compose: a header with a close action, a
 * button for choosing the spot with a floating map marker, a search field, a progress row while a
 * search runs, and a list of tappable suggestions. The caller owns every piece of state as
 * MutableState holders. This code only reads suggestions and isSearching, and passes the query and
 * typed-flag holders on to the search field. Tapping a suggestion hands its latitude, longitude
 * and display name to onConfirm.
 */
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
import androidx.compose.foundation.lazy.LazyListScope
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
 * Creates the LazyColumn items block for address suggestions.
 */
private fun createSuggestionItems(
    scope: LazyListScope,
    suggestions: List<AddressSuggestion>,
    onConfirm: (Double, Double, String) -> Unit
) {
    // Adds one card per suggestion in list order with no explicit key, so an empty list adds no
    // items; tapping a card calls onConfirm with that suggestion's lat, lon and displayName.
    scope.items(suggestions) { suggestion ->
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onConfirm(suggestion.lat, suggestion.lon, suggestion.displayName) },
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            // Shows the same displayName string that the tap handler passes to onConfirm.
            Text(
                text = suggestion.displayName,
                modifier = Modifier.padding(12.dp)
            )
        }
    }
}

/**
 * Content for the Add Address Modal.
 * Divided into: Header, MarkerButton, Search bar, Suggestions.
 */
@Composable
internal fun AddAddressModalContent(
    suggestions: MutableState<List<AddressSuggestion>>,
    onConfirm: (Double, Double, String) -> Unit,
    onDismiss: () -> Unit,
    onUseFloatingMarker: () -> Unit,
    userTyped: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    isSearching: MutableState<Boolean>
) {
    // The children stack top to bottom in the order they are declared here, so the header stays
    // first and the suggestions list stays last.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(0.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            // The header's close action is wired directly to onDismiss.
            AddressHeader(onClose = onDismiss)
        }

        // Floating marker button
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF3E0))
        ) {
            FloatingMarkerButton(onClick = onUseFloatingMarker)
        }

        // Search bar
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            // Receives the MutableState holders themselves rather than their current values, so it
            // works on the same state the caller holds.
            SearchField(query = searchQuery, userTyped = userTyped)
        }

        // Loading indicator
        if (isSearching.value) {
            // This row is only composed while isSearching.value is true, and reading that value
            // here makes the modal recompose when it flips.
            Row(
                modifier = Modifier.padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    "Buscando...",
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }

        // Suggestions list
        if (suggestions.value.isNotEmpty()) {
            // weight(1f) lets the list take only the height left over in the Column, so long
            // results scroll inside it instead of pushing the other sections out. The list is only
            // composed when there is at least one suggestion.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Passes this LazyListScope to the helper, because items can only be added through
                // the scope.
                createSuggestionItems(this, suggestions.value, onConfirm)            }
        }
    }
}
