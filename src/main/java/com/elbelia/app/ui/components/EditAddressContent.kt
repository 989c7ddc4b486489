/*
 * Shows a full-screen dialog for changing a stop's address, either by searching for one or by
 * switching to the map marker. EditAddressModal owns the search state and a debounced search
 * effect that fills the suggestion list from ServerPlacesManager. It passes that same state to
 * EditAddressContent, which lays out the headers, search field, progress row and clickable
 * suggestions. A search runs only after userTyped becomes true, so the query prefilled with the
 * stop's address does not trigger one on its own.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.elbelia.app.utils.ServerPlacesManager
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the MutableState objects themselves rather than their values, so reads inside invoke
 * subscribe this content to later changes made by the modal's search effect.
 */
private class EditAddressContent(
    private val suggestions:        MutableState<List<AddressSuggestion>>,
    private val onConfirm:          (String, Double, Double) -> Unit,
    private val onDismiss:          () -> Unit,
    private val currentStop:        Stop,
    private val onUseFloatingMarker: () -> Unit,
    private val userTyped:          MutableState<Boolean>,
    private val searchQuery:        MutableState<String>,
    private val isSearching:        MutableState<Boolean>
) {

    /**
     * Must be called inside a composable context; the modal builds a fresh instance on each
     * recomposition and calls this right away.
     */
    @Composable
    fun invoke() {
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
                // Receives the same userTyped and searchQuery states the modal's effect reads, so
                // any write to searchQuery through this state restarts that effect.
                SearchField(userTyped, searchQuery)
            }

            // isSearching is set to true only after the 500 ms debounce, so the spinner stays
            // hidden while the user is still typing.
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

            // Weight 1 gives the list whatever height the fixed cards above leave, so only the
            // suggestions scroll.
            if (suggestions.value.isNotEmpty()) {
                // LazyColumn dentro do Content ocupa o espaço disponível
                LazyColumn(
                    modifier = Modifier.weight(1f),  // Ocupa o espaço restante
                    contentPadding = PaddingValues(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Reads the list once, so every item in this pass comes from the same result
                    // set.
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

/**
 * Full-screen modal to correct a stop's address: search a new address (same 500 ms debounce and
 * 3-character minimum as AddAddressModal) or open the map with the floating pin.
 * onConfirm receives (address, lat, lng).
 */
@Composable
fun EditAddressModal(
    visible: Boolean,
    currentStop: Stop?,
    userLocation: LatLng,
    onDismiss: () -> Unit,
    onConfirm: (String, Double, Double) -> Unit,
    onUseFloatingMarker: () -> Unit
) {
    // Returning before the remember calls drops their slots from composition while the modal is
    // hidden, so reopening starts with userTyped false and an empty suggestion list.
    if (!visible || currentStop == null) return

    val coroutineScope = rememberCoroutineScope()
    // The search starts filled with the stop's street, so the driver only adds the number.
    val searchQueryState = remember(currentStop.id) { mutableStateOf(currentStop.address) }
    // Unlike the query, these states are not keyed by the stop id, so they survive a change of
    // currentStop while the modal stays visible.
    val suggestionsState = remember { mutableStateOf<List<AddressSuggestion>>(emptyList()) }
    val isSearchingState = remember { mutableStateOf(false) }
    val userTypedState = remember { mutableStateOf(false) }
    // Kept outside the effect so that the next run of the effect can cancel a search still waiting
    // or in flight.
    var searchJob by remember { mutableStateOf<Job?>(null) }
    val searchQuery by searchQueryState
    val userTyped by userTypedState

    // Runs again for each distinct query value, which turns these runs into a debounce: each
    // keystroke cancels the previous job before starting a new one.
    LaunchedEffect(searchQuery) {
        // Prevents a search for the prefilled stop address, which becomes the key on first
        // composition.
        if (!userTyped) return@LaunchedEffect
        searchJob?.cancel()
        if (searchQuery.length >= 3) {
            // Launched in the remembered scope, not the effect's own scope, so only the explicit
            // cancel above stops an older search. For example, typing "Rua" starts a job, and
            // typing "Rua A" within 500 ms cancels it before it calls the server.
            searchJob = coroutineScope.launch {
                delay(500)
                isSearchingState.value = true
                // The user's location goes along with the query as lat and lng.
                suggestionsState.value = ServerPlacesManager.searchAddress(
                    searchQuery,
                    lat = userLocation.latitude,
                    lng = userLocation.longitude
                )
                isSearchingState.value = false
            }
        } else {
            // Queries shorter than three characters, including an empty one, clear the list at
            // once with no delay.
            suggestionsState.value = emptyList()
        }
    }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnBackPress = true, usePlatformDefaultWidth = false)
    ) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            EditAddressContent(
                suggestions = suggestionsState,
                onConfirm = onConfirm,
                onDismiss = onDismiss,
                currentStop = currentStop,
                onUseFloatingMarker = onUseFloatingMarker,
                userTyped = userTypedState,
                searchQuery = searchQueryState,
                isSearching = isSearchingState
            ).invoke()
        }
    }
}
