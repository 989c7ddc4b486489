/*
 * Shows a full-screen dialog for searching and picking an address. The dialog owns the query,
 * suggestions, searching flag and typed flag as state objects and passes the objects themselves to
 * the content, which writes to them. Each change of the query re-runs a debounced server search
 * near userLocation. The search runs only after the user has typed, and only for queries of at
 * least three characters. A chosen result is passed on to onConfirm.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.models.AddressSuggestion
import com.elbelia.app.utils.ServerPlacesManager

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun AddAddressModal(
    visible: Boolean,
    userLocation: LatLng,
    onDismiss: () -> Unit,
    onConfirm: (String, Double, Double) -> Unit,
    onUseFloatingMarker: () -> Unit
) {
    // Returning before the remember calls drops this state while the dialog is hidden, so
    // reopening starts with an empty query and no suggestions.
    if (!visible) return

    val coroutineScope = rememberCoroutineScope()
    val searchQueryState = remember { mutableStateOf("") }
    val suggestionsState = remember { mutableStateOf<List<AddressSuggestion>>(emptyList()) }
    val isSearchingState = remember { mutableStateOf(false) }
    val userTypedState = remember { mutableStateOf(false) }
    var searchQuery by searchQueryState
    var suggestions by suggestionsState
    var isSearching by isSearchingState
    var searchJob by remember { mutableStateOf<Job?>(null) }
    val userTyped by userTypedState

    LaunchedEffect(searchQuery) {
        // A query change made before the user has typed, such as a prefilled value, starts no
        // search.
        if (!userTyped) return@LaunchedEffect
        // Search jobs run in the composable's scope, not the effect's, so a new key does not stop
        // them; the previous job is cancelled here instead.
        searchJob?.cancel()
        
        // For example, "ab" clears the list, while "abc" searches only if 500 ms pass with no
        // further change.
        if (searchQuery.length >= 3) {
            searchJob = coroutineScope.launch {
                delay(500) // Debounce
                isSearching = true
                suggestions = ServerPlacesManager.searchAddress(
                    searchQuery, 
                    lat = userLocation.latitude, 
                    lng = userLocation.longitude
                )
                isSearching = false
            }
        } else {
            suggestions = emptyList()
            // A search cancelled above while in flight never resets the flag itself.
            isSearching = false
        }
    }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            usePlatformDefaultWidth = false
        )
    ) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            // The content gets the state objects, not their values, so its writes to searchQuery
            // and userTyped re-run the effect above.
            AddAddressModalContent(
                suggestions = suggestionsState,
                onConfirm = { lat, lon, displayName -> onConfirm(displayName, lat, lon) },
                onDismiss = onDismiss,
                onUseFloatingMarker = onUseFloatingMarker,
                userTyped = userTypedState,
                searchQuery = searchQueryState,
                isSearching = isSearchingState
            )
        }
    }
}
