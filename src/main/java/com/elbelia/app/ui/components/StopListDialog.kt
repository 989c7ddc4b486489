/*
 * Keeps the search query in remembered state shared by the header content, the filter below it and
 * the per-stop select action, which all read or write the same MutableState. Each recomposition
 * filters the full stop list again against the current query.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.elbelia.app.utils.rememberScreenDimens

/**
 * Stop list with search: the header, search field and match count come from
 * StopListDialogCardContent; below it, the stops that match the query in route order (numbered by
 * their position in the route). Tapping one selects it, closes the dialog and clears the search.
 */
@Composable
fun StopListDialog(
    stops: List<Stop>,
    selectedStop: Stop?,
    onSelectStop: (Stop) -> Unit,
    onDismiss: () -> Unit
) {
    val searchQuery = remember { mutableStateOf("") }
    val dimens = rememberScreenDimens()
    // Dismissing with back or a tap outside the dialog also clears the query, so the next opening
    // starts unfiltered while this composable stays in the composition.
    Dialog(
        onDismissRequest = {
            onDismiss()
            searchQuery.value = ""
        },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // usePlatformDefaultWidth = false lifts the platform's dialog width limit, so the card can
        // take 95% of the screen width and 85% of its height.
        Card(
            modifier = Modifier.fillMaxWidth(0.95f).fillMaxHeight(0.85f),
            shape = RoundedCornerShape(16.dp)
        ) {
            // Invoked with the Card's ColumnScope as this; the LazyColumn below then takes the
            // leftover height through weight(1f).
            StopListDialogCardContent(searchQuery, stops, onDismiss)(this)
            val query = searchQuery.value
            // withIndex runs before filter, so each match keeps its position in the full route.
            // With ten stops and only the fifth matching, the card is numbered 5, not 1.
            val matching = stops.withIndex().filter { query.isEmpty() || it.value.matchesQuery(query) }
            LazyColumn(
                modifier = Modifier.weight(1f).padding(horizontal = 16.dp),
                contentPadding = PaddingValues(bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                items(matching) { (index, stop) ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable(
                            onClick = StopListSelectStopAction(onSelectStop, stop, onDismiss, searchQuery)
                        ),
                        colors = CardDefaults.cardColors(
                            containerColor = if (stop.id == selectedStop?.id) {
                                MaterialTheme.colorScheme.primaryContainer
                            } else {
                                MaterialTheme.colorScheme.surfaceVariant
                            }
                        )
                    ) {
                        StopCardContent(index + 1, dimens, stop)
                    }
                }
            }
        }
    }
}
