/*
 * Draws the stop sheet from three flags kept only in this composition. showMenuOptions swaps the
 * whole sheet for OptionsMenu through an early return, showAddressOptions expands the address
 * actions, and showEditSequenceModal opens EditSequenceDialog after the main column. Suspend
 * callbacks such as skip, deliver, delete and the commerce toggle run in the scope from
 * rememberCoroutineScope, either directly or through action objects that receive that scope. The
 * action objects are rebuilt on every composition from the current arguments, so they always act
 * on the current selectedStop.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elbelia.app.utils.rememberScreenDimens
import kotlinx.coroutines.launch

/**
 * Portrait stop sheet. Shows the selected stop (NavigationBottomSheetContent: address, packages,
 * Nav / Lista / Não entr. / Entr.), the sequence (tap to edit), the commerce flag (tap to toggle)
 * and "Opções de Endereço" (edit, add, delete). The ≡ button swaps in OptionsMenu (route order).
 */
@Composable
fun BottomSheetContent(
    selectedStop: Stop?,
    allStops: List<Stop>,
    navigationActive: Boolean,
    navigatingToStopId: String?,
    navType: String,
    isOptimized: Boolean,
    isOptimizing: Boolean,
    startPointId: String?,
    endPointId: String?,
    showRouteLine: Boolean,
    onStartNavigation: () -> Unit,
    onStopNavigation: () -> Unit,
    onStartNavigationMaps: (Double, Double) -> Unit,
    onShowList: () -> Unit,
    onMarkAsDelivered: suspend () -> Unit,
    onUndoDelivery: () -> Unit,
    onSkipStop: suspend () -> Unit,
    onUndoSkip: () -> Unit,
    onToggleCommerceStatus: suspend (Boolean) -> Unit,
    onEditSequence: suspend (String) -> Unit,
    onEditAddress: () -> Unit,
    onAddStop: () -> Unit,
    onDeleteStop: suspend () -> Unit,
    onOptimizeRoute: suspend () -> Unit,
    onOptimizeWithStartEnd: suspend () -> Unit,
    onOptimizeGpsToDest: suspend () -> Unit,
    onRestoreOriginalOrder: suspend () -> Unit,
    onReverseRoute: () -> Unit = BottomSheetReverseRouteNoOp,
    onSetStartPoint: (String?) -> Unit,
    onSetEndPoint: (String?) -> Unit,
    onToggleRouteLine: (Boolean) -> Unit = BottomSheetNoOpBooleanAction
) {
    // This scope is cancelled when the sheet leaves composition, which also cancels any suspend
    // callback still running from a tap here.
    val coroutineScope = rememberCoroutineScope()
    val dimens = rememberScreenDimens()
    // All three flags start false and are lost when the sheet is removed. They are declared before
    // the early return so that their remembered slots stay the same whether or not the menu is
    // open.
    val showMenuOptions = remember { mutableStateOf(false) }
    val showAddressOptions = remember { mutableStateOf(false) }
    val showEditSequenceModal = remember { mutableStateOf(false) }

    // While the menu is open, nothing below this point is composed. That includes
    // EditSequenceDialog, even if its flag is still true.
    if (showMenuOptions.value) {
        OptionsMenu(
            allStops = allStops,
            isOptimized = isOptimized,
            isOptimizing = isOptimizing,
            startPointId = startPointId,
            endPointId = endPointId,
            showRouteLine = showRouteLine,
            onClose = HideMenuOptionsAction(showMenuOptions),
            onOptimizeRoute = onOptimizeRoute,
            onOptimizeWithStartEnd = onOptimizeWithStartEnd,
            onOptimizeGpsToDest = onOptimizeGpsToDest,
            onRestoreOriginalOrder = onRestoreOriginalOrder,
            onReverseRoute = onReverseRoute,
            onSetStartPoint = onSetStartPoint,
            onSetEndPoint = onSetEndPoint,
            onToggleRouteLine = onToggleRouteLine
        )
        // Once showMenuOptions is false again, the sheet comes back with showAddressOptions and
        // showEditSequenceModal as they were before the menu opened.
        return
    }

    Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        // ── Parada selecionada + botões Nav / Lista / Não entr. / Entr. ─
        // Navigation to this stop stops it; otherwise "maps" opens the external app and anything
        // else starts the in-app navigation.
        NavigationBottomSheetContent(
            selectedStop = selectedStop,
            dimens = dimens,
            navigationActive = navigationActive,
            navigatingToStopId = navigatingToStopId,
            onStopNavigation = onStopNavigation,
            onStartNavigation = if (selectedStop != null) {
                // A navigation target exists only when a stop is selected. With no selection, the
                // plain onStartNavigation callback is passed through unchanged.
                StopNavigationAction(
                    navigationActive, navigatingToStopId, selectedStop, onStopNavigation,
                    navType, onStartNavigationMaps, onStartNavigation, NavigateToNavigationNoOp
                )
            } else onStartNavigation,
            onShowList = onShowList,
            onUndoSkip = onUndoSkip,
            onSkipStop = { coroutineScope.launch { onSkipStop() } },
            onUndoDelivery = onUndoDelivery,
            onMarkAsDelivered = { coroutineScope.launch { onMarkAsDelivered() } }
        )

        // ── Paradas entregues + menu de opções da rota ──────────────
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only a status exactly equal to "delivered" counts; skipped or any other status
            // counts as not delivered. For example, 3 delivered out of 10 stops shows "Paradas:
            // 3/10 entregues", and an empty list shows 0/0.
            val entregues = allStops.count { it.status == "delivered" }
            Text(
                "Paradas: $entregues/${allStops.size} entregues",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = dimens.bodyFontSize,
                fontWeight = FontWeight.Bold
            )
            // The menu opens through showMenuOptions. When that flag is true, the next composition
            // takes the early return above and shows OptionsMenu.
            IconButton(onClick = ShowMenuOptionsToggle(showMenuOptions), content = ComposableSingletonsBottomSheetContent.openMenuIcon)
        }

        // The sequence and commerce controls read fields of the selected stop, so this row exists
        // only when a stop is selected.
        if (selectedStop != null) {
            // ── Sequência (toque para editar) + comércio ─────────────
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // weight(1f) gives the sequence chip all the width the commerce icon leaves free.
                // A tap sets the flag that shows EditSequenceDialog at the bottom of this
                // function.
                Surface(
                    modifier = Modifier.weight(1f).clickable(onClick = ShowEditSequenceAction(showEditSequenceModal)),
                    shape = RoundedCornerShape(10.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant
                ) {
                    // SequenceEditContent builds a content object from the stop and dimens, and it
                    // is invoked at once inside the Surface. CommerceIconContent below follows the
                    // same pattern.
                    SequenceEditContent(selectedStop, dimens)()
                }
                // Store icon, orange when the stop is a shop; a tap flips the flag.
                Box(
                    modifier = Modifier.clickable(onClick = ToggleCommerceAction(coroutineScope, onToggleCommerceStatus, selectedStop)),
                    contentAlignment = Alignment.Center
                ) {
                    CommerceIconContent(selectedStop)()
                }
            }
        }

        // ── Opções de Endereço ───────────────────────────────────────
        HorizontalDivider(modifier = Modifier.padding(top = 8.dp))
        // The whole header row is the toggle target. Its content also receives showAddressOptions,
        // so it can reflect whether the block is open.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = AddressOptionsToggle(showAddressOptions))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The content is invoked directly with this RowScope, the current composer and 0,
            // which passes no changed-flag information. The three button rows below are invoked
            // the same way.
            AddressOptionsRowContent(dimens, showAddressOptions)(this, currentComposer, 0)
        }
        // isAddressOptionsVisible reads the same state that the header row toggles.
        if (isAddressOptionsVisible(showAddressOptions)) {
            if (selectedStop != null) {
                // Edit and delete act on the selected stop, so they appear only when one exists.
                // Adding a stop is always offered, so with no selection the open block holds just
                // the add row. Each action also receives showAddressOptions.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = EditAddressAction(onEditAddress, showAddressOptions))
                        .padding(horizontal = 32.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    EditAddressButtonContent(dimens)(this, currentComposer, 0)
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = AddStopAction(onAddStop, showAddressOptions))
                    .padding(horizontal = 32.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AddStopButtonContent(dimens)(this, currentComposer, 0)
            }
            if (selectedStop != null) {
                // DeleteStopAction receives the coroutine scope because onDeleteStop is a suspend
                // callback that must be launched.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = DeleteStopAction(coroutineScope, onDeleteStop, showAddressOptions))
                        .padding(horizontal = 32.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    DeleteStopButtonContent(dimens)(this, currentComposer, 0)
                }
            }
        }
    }

    // The dialog is composed after the column, so it is drawn over the sheet, and it reads the
    // sequence from selectedStop on every composition. If the selection is cleared while the flag
    // is true, the dialog disappears. The flag stays set, so the dialog shows again when a stop is
    // selected.
    if (showEditSequenceModal.value && selectedStop != null) {
        EditSequenceDialog(
            currentSequence = selectedStop.sequence,
            onEditSequence = onEditSequence,
            onDismiss = { showEditSequenceModal.value = false }
        )
    }
}
