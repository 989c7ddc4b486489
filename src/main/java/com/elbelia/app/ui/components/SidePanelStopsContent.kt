/*
 * Fills a lazy list with one clickable, full-width card per stop. The card whose id matches the
 * selected stop gets the primaryContainer color, and every other card gets surfaceVariant. Clicks
 * go to a handler built by stopSelectAction from the select callback, the stop and the view state.
 * The card body comes from stopCardContent with the stop's position.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.elbelia.app.utils.ScreenDimens

private class SidePanelStopsContent(
    private val allStops: List<Stop>,
    private val onSelectStop: (Stop) -> Unit,
    private val currentView: MutableState<String>,
    private val selectedStop: Stop?,
    private val dimens: ScreenDimens
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(allStops) { stop ->
            // 1-based position of the stop in the full list
            val i = allStops.indexOf(stop) + 1
            // Matching is by id rather than by object equality, so a selected copy with the same
            // id still highlights its card.
            val isSelected = stop.id == selectedStop?.id
            Card(
                modifier = Modifier.fillMaxWidth().clickable(
                    onClick = remember(onSelectStop, stop, currentView) {
                        stopSelectAction(onSelectStop, stop, currentView)
                    }
                ),
                colors = CardDefaults.cardColors(
                    containerColor = if (isSelected) {
                        MaterialTheme.colorScheme.primaryContainer
                    } else {
                        MaterialTheme.colorScheme.surfaceVariant
                    }
                ),
                content = stopCardContent(
                    position = i,
                    dimens = dimens,
                    stop = stop
                )
            )
        }
    }
}

// Card content for one stop: StopCardContent with the stop's 1-based position.
private fun stopCardContent(position: Int, dimens: ScreenDimens, stop: Stop): @Composable ColumnScope.() -> Unit = {
    StopCardContent(index = position, dimens = dimens, stop = stop)
}
