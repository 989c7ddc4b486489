package com.elbelia.app.ui.components

import androidx.compose.runtime.MutableState

// Selects the stop, closes the dialog and clears the search query.
internal class StopListSelectStopAction(
    private val onSelectStop: (Stop) -> Unit,
    private val stop: Stop,
    private val onDismiss: () -> Unit,
    private val searchQuery: MutableState<String>
) : () -> Unit {
    /**
     * The stop is delivered before dismissal; resetting the query last leaves the next opening
     * unfiltered.
     */
    override fun invoke() {
        onSelectStop(stop)
        onDismiss()
        searchQuery.value = ""
    }
}
