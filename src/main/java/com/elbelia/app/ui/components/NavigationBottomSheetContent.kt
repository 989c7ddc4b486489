/*
 * Renders the body of a navigation bottom sheet for one selected stop: its address, a count badge
 * and text built from its sequence string, and a row of four equal-width action buttons. The
 * caller owns all state, and this composable only reads selectedStop, navigationActive and
 * navigatingToStopId and reports taps through the seven callbacks. Each toggle button chooses
 * between a pair of callbacks from current state, either by comparing status with the literals
 * "skipped" and "delivered" or by checking whether the active navigation targets this stop. The
 * button labels come from the small private wrappers at the end.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elbelia.app.ui.theme.StatusGreen
import com.elbelia.app.ui.theme.StatusOrangeDark
import com.elbelia.app.utils.ScreenDimens

// Conteúdo do BottomSheet: exibe detalhes da parada selecionada e os botões de ação.

@Composable
fun NavigationBottomSheetContent(
    selectedStop: Stop?,
    dimens: ScreenDimens,
    navigationActive: Boolean,
    navigatingToStopId: String?,
    onStopNavigation: () -> Unit,   // para a navegação em andamento
    onStartNavigation: () -> Unit,  // inicia a navegação até a parada
    onShowList: () -> Unit,         // mostrar lista
    onUndoSkip: () -> Unit,         // desfazer ignorar
    onSkipStop: () -> Unit,         // ignorar parada
    onUndoDelivery: () -> Unit,    // desfazer entrega
    onMarkAsDelivered: () -> Unit  // marcar como entregue
) {
    // navigationBarsPadding keeps the button row above the system navigation bar when the sheet is
    // fully expanded.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // With no selection only a prompt is drawn, so none of the callbacks can be triggered
        // until the caller passes a stop.
        if (selectedStop == null) {
            Text(
                text = "Selecione uma parada",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = dimens.bodyFontSize
            )
        } else {
            // Endereço
            Text(
                text = selectedStop.address,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = (dimens.titleFontSize.value + 4).sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )

            // Sequência / detalhes
            val parts = selectedStop.sequence
                .split(",,")
                .filter { it.isNotBlank() }
            // The count is the number of non-blank pieces of sequence between ",," separators. For
            // example, "12,,15,,20" gives 3. An empty sequence splits to a single blank piece,
            // which is filtered out, so the count is 0.
            val itemsCount = parts.size

            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = MaterialTheme.colorScheme.primaryContainer
                ) {
                    // The count badge sits on a primaryContainer surface with 6dp rounded corners.
                    SequenceCountLabel(itemsCount, dimens)
                }

                Spacer(Modifier.width(12.dp))

                // Separators are rewritten for reading, so "12,,15,,20" is shown as "12, 15, 20".
                // An empty sequence shows "-" instead of a blank line.
                val displayText = selectedStop.sequence.replace(",,", ", ").ifEmpty { "-" }
                Text(
                    text = displayText,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = (dimens.titleFontSize.value + 2).sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // Botões em linha
            Spacer(Modifier.height(8.dp))

            // The stop counts as active only when navigation is running and its target id equals
            // this stop's id. If the stop is merely selected, or navigation heads to a different
            // stop, the start variant is shown.
            val isActiveStop = navigationActive && (navigatingToStopId == selectedStop.id)

            // The click lambdas in this row are built with remember and keyed on the state they
            // read and on the callbacks. A change in active state, stop or callback builds a new
            // lambda instead of keeping one that captured stale values.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Iniciar / parar navegação
                val stopNavigationAction = remember(isActiveStop, onStopNavigation, onStartNavigation) {
                    { if (isActiveStop) onStopNavigation() else onStartNavigation() }
                }
                // The active stop's button turns orange to show that tapping it stops navigation
                // rather than starting it.
                val navButtonColor = if (isActiveStop) StatusOrangeDark else MaterialTheme.colorScheme.primary
                // The four buttons each take weight 1f, so they split the width equally with 6dp
                // gaps between them. The small 4dp content padding leaves room for the labels.
                Button(
                    onClick = stopNavigationAction,
                    modifier = Modifier
                        .weight(1f)
                        .height(dimens.buttonHeight),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = navButtonColor),
                    contentPadding = PaddingValues(4.dp)
                ) {
                    // The label receives the same isActiveStop flag as the click action, so the
                    // text and the behaviour always switch together.
                    StartNavigationButtonLabel(isActiveStop, dimens)
                }

                // Mostrar lista
                Button(
                    onClick = onShowList,
                    modifier = Modifier
                        .weight(1f)
                        .height(dimens.buttonHeight),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.onSurfaceVariant),
                    contentPadding = PaddingValues(4.dp)
                ) {
                    // Show-list has no toggle state and forwards onShowList directly.
                    ShowListButtonLabel(dimens)
                }

                // Ignorar / desfazer
                val skipStopAction = remember(selectedStop, onUndoSkip, onSkipStop) {
                    { if (selectedStop.status == "skipped") onUndoSkip() else onSkipStop() }
                }
                // Tapping calls onUndoSkip when the stop's status is "skipped" and onSkipStop for
                // any other status. The label below does not take the stop, so it does not change
                // with status.
                Button(
                    onClick = skipStopAction,
                    modifier = Modifier
                        .weight(1f)
                        .height(dimens.buttonHeight),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    contentPadding = PaddingValues(4.dp)
                ) {
                    SkipStopButtonLabel(dimens)
                }

                // Entregue
                val deliveryAction = remember(selectedStop, onUndoDelivery, onMarkAsDelivered) {
                    { if (selectedStop.status == "delivered") onUndoDelivery() else onMarkAsDelivered() }
                }
                // A delivered stop gets a grey button, while any other status gets the green one.
                val deliverColor = if (selectedStop.status == "delivered") Color(0xFFC0C0C0) else StatusGreen
                Button(
                    onClick = deliveryAction,
                    modifier = Modifier
                        .weight(1f)
                        .height(dimens.buttonHeight),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = deliverColor),
                    contentPadding = PaddingValues(4.dp)
                ) {
                    // Unlike the skip label, this label takes the whole stop, so its content can
                    // reflect delivery status.
                    DeliveryButtonLabel(selectedStop, dimens)
                }
            }

            // The trailing gap keeps the buttons from touching the bottom edge of the sheet.
            Spacer(Modifier.height(4.dp))
        }
    }
}

// The labels of the sheet's buttons, under the names used above.
@Composable
private fun SequenceCountLabel(count: Int, dimens: ScreenDimens) = PackageCountLabel(count, dimens)()

/**
 * Calls the value returned by NavigationToggleLabel with this RowScope as its argument, so the
 * label is composed inside the Button's row.
 */
@Composable
private fun RowScope.StartNavigationButtonLabel(active: Boolean, dimens: ScreenDimens) =
    NavigationToggleLabel(active, dimens)(this)

/**
 * Calls the value returned by ShowListLabel with the Button's RowScope in the same way.
 */
@Composable
private fun RowScope.ShowListButtonLabel(dimens: ScreenDimens) = ShowListLabel(dimens)(this)

/**
 * Delegates straight to NotDeliveredButtonContent, which takes only the dimensions.
 */
@Composable
private fun RowScope.SkipStopButtonLabel(dimens: ScreenDimens) = NotDeliveredButtonContent(dimens)

/**
 * Delegates to StopStatusButtonContent with the selected stop and the dimensions.
 */
@Composable
private fun RowScope.DeliveryButtonLabel(stop: Stop, dimens: ScreenDimens) = StopStatusButtonContent(stop, dimens)
