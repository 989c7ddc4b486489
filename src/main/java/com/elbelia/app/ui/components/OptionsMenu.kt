/*
 * Lays out the route options sheet entirely from caller-owned state. Stops, the optimizing flag,
 * the chosen start and end ids and the route-line flag arrive as parameters, and every change
 * leaves through a callback. Suspend route actions are wrapped in action objects bound to a
 * composition-scoped coroutine scope and invoked from click handlers, each followed by onClose.
 * While isOptimizing is true every route button is disabled; the start/end chips and the
 * route-line switch stay usable.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elbelia.app.utils.rememberScreenDimens

/**
 * Route options: optimize locally, restore the original order, reverse, choose start/end
 * ("Primeira / Automática / Última") and optimize with them on the server, optimize from the GPS
 * to the saved destination, and show/hide the route line. Each route action closes the menu.
 */
@Composable
fun OptionsMenu(
    allStops: List<Stop>,
    isOptimized: Boolean,
    isOptimizing: Boolean,
    startPointId: String?,
    endPointId: String?,
    showRouteLine: Boolean,
    onClose: () -> Unit = OptionsMenuCloseNoOp,
    onOptimizeRoute: suspend () -> Unit,
    onOptimizeWithStartEnd: suspend () -> Unit,
    onOptimizeGpsToDest: suspend () -> Unit,
    onRestoreOriginalOrder: suspend () -> Unit,
    onReverseRoute: () -> Unit = OptionsMenuReverseRouteNoOp,
    onSetStartPoint: (String?) -> Unit,
    onSetEndPoint: (String?) -> Unit,
    onToggleRouteLine: (Boolean) -> Unit
) {
    // This scope is cancelled when this composable leaves the composition; the action wrappers
    // below receive it to run the suspend callbacks.
    val coroutineScope = rememberCoroutineScope()
    val dimens = rememberScreenDimens()
    // Null when allStops is empty, which disables the matching chip in StartEndChoiceRow; with a
    // single stop, firstId and lastId are the same id.
    val firstId = allStops.firstOrNull()?.id
    val lastId = allStops.lastOrNull()?.id

    // Scroll is applied before the padding, so the 16dp/8dp inset and the navigation-bar inset sit
    // inside the scrolling content and scroll with it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            ComposableSingletonsBottomSheetContent.routeOptionsTitle()
            IconButton(onClick = onClose, content = ComposableSingletonsBottomSheetContent.closeMenuIcon)
        }

        if (isOptimizing) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        // ── Ordem da rota ────────────────────────────────────────────
        Button(
            onClick = {
                OptimizeRouteAction(coroutineScope, onOptimizeRoute)()
                onClose()
            },
            enabled = !isOptimizing && allStops.isNotEmpty(),
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
            content = ComposableSingletonsBottomSheetContent.optimizeRouteLabel
        )
        // The two buttons split the row through weight(1f). Restore needs only !isOptimizing,
        // while reverse also needs at least two stops, since reversing zero or one stop changes
        // nothing.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Highlighted only when there is an optimized order to undo.
            OutlinedButton(
                onClick = {
                    RestoreOriginalOrderAction(coroutineScope, onRestoreOriginalOrder)()
                    onClose()
                },
                enabled = !isOptimizing,
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(10.dp),
                colors = if (isOptimized) {
                    ButtonDefaults.outlinedButtonColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                } else {
                    ButtonDefaults.outlinedButtonColors()
                }
            ) {
                // RestoreOrderLabel is built with the current dimens and invoked with the button's
                // RowScope as this, so its content lays out inside the button row.
                RestoreOrderLabel(dimens)(this)
            }
            // Reverse is a plain callback, so the click handler calls it directly instead of going
            // through an action wrapper and the coroutine scope.
            OutlinedButton(
                onClick = {
                    onReverseRoute()
                    onClose()
                },
                enabled = !isOptimizing && allStops.size > 1,
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(10.dp),
                content = ComposableSingletonsBottomSheetContent.reverseRouteLabel
            )
        }

        HorizontalDivider()

        // ── Início e fim ─────────────────────────────────────────────
        ComposableSingletonsBottomSheetContent.startEndTitle()
        // Both rows get the same firstId and lastId; only the current id and the callback differ,
        // so start and end can point at the same stop.
        StartEndChoiceRow("Início:", startPointId, firstId, lastId, onSetStartPoint)
        StartEndChoiceRow("Fim:", endPointId, firstId, lastId, onSetEndPoint)
        // This menu passes neither startPointId nor endPointId to the callback, so the chips above
        // must already have updated the caller's state before this runs.
        Button(
            onClick = {
                OptimizeWithStartEndAction(coroutineScope, onOptimizeWithStartEnd)()
                onClose()
            },
            enabled = !isOptimizing && allStops.isNotEmpty(),
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
            content = ComposableSingletonsBottomSheetContent.optimizeWithStartEndLabel
        )
        OutlinedButton(
            onClick = {
                OptimizeGpsToDestAction(coroutineScope, onOptimizeGpsToDest)()
                onClose()
            },
            enabled = !isOptimizing && allStops.isNotEmpty(),
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            content = ComposableSingletonsBottomSheetContent.gpsToDestLabel
        )

        HorizontalDivider()

        // ── Linha da rota ────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            ComposableSingletonsBottomSheetContent.routeLineLabel()
            // The switch shows showRouteLine as given and reports the new value through
            // onToggleRouteLine; it flips on screen only once the caller passes the new value
            // back.
            Switch(checked = showRouteLine, onCheckedChange = onToggleRouteLine)
        }
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * One row of "Primeira / Automática / Última" chips: the first stop, automatic (null: GPS for the
 * start, the saved destination or the server's choice for the end) or the last stop.
 */
@Composable
private fun StartEndChoiceRow(
    label: String,
    currentId: String?,
    firstId: String?,
    lastId: String?,
    onChoose: (String?) -> Unit
) {
    Text(label, fontSize = 13.sp)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The currentId != null guard keeps this chip unselected when currentId and firstId are
        // both null, as with no stops and the automatic choice. With one stop chosen, this chip
        // and the last chip both show selected.
        FilterChip(
            selected = currentId != null && currentId == firstId,
            onClick = { onChoose(firstId) },
            enabled = firstId != null,
            label = { ChipLabel(ComposableSingletonsBottomSheetContent.firstChipLabel) }
        )
        // Selected exactly when currentId is null and never disabled, so automatic stays reachable
        // with no stops. A currentId naming a middle stop selects no chip in the row.
        FilterChip(
            selected = currentId == null,
            onClick = { onChoose(null) },
            label = { ChipLabel(ComposableSingletonsBottomSheetContent.automaticChipLabel) }
        )
        FilterChip(
            selected = currentId != null && currentId == lastId,
            onClick = { onChoose(lastId) },
            enabled = lastId != null,
            label = { ChipLabel(ComposableSingletonsBottomSheetContent.lastChipLabel) }
        )
    }
}

/**
 * Gives the singleton label content a RowScope receiver and centres its items vertically inside
 * the chip's label slot.
 */
@Composable
private fun ChipLabel(content: @Composable RowScope.() -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, content = content)
}
