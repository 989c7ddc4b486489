/*
 * Draws the active-navigation overlay: a top bar with the next maneuver, a "Centralizar" button
 * and a bottom sheet with the selected stop and its delivery actions. NavigationBottomSheet holds
 * no state of its own. It reads the stop, the NavigationState and the flags passed in, and reports
 * every tap through its lambda parameters, so the caller owns all changes. Private Stop extension
 * properties map raw fields (the status string, optimized_order, attentionText) to the names the
 * sheet uses. AppBadge and AddressTypeBadge draw the small labels, toImageVector picks the
 * maneuver icon, and formatNavDistance turns metres into text.
 */
package com.elbelia.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.VolumeOff
import androidx.compose.material.icons.automirrored.outlined.VolumeUp
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.TurnLeft
import androidx.compose.material.icons.filled.TurnRight
import androidx.compose.material.icons.outlined.FormatListBulleted
import androidx.compose.material.icons.outlined.MyLocation
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elbelia.app.ui.theme.StatusGreen
import com.elbelia.app.ui.theme.StatusOrangeDark
import com.elbelia.app.ui.viewmodels.NavIcon
import com.elbelia.app.ui.viewmodels.NavigationState
import com.elbelia.app.utils.rememberScreenDimens

/**
 * Bottom sheet de navegação ativa. Exibe:
 * - Instrução de navegação em barra no topo.
 * - Indicador de recálculo de rota (spinner).
 * - FAB "Centralizar" quando o usuário moveu o mapa manualmente.
 * - Bottom sheet com informações do destino + ações de entrega.
 *
 * @param visible              Se false oculta o componente todo.
 * @param selectedStop         Parada correntemente selecionada como destino.
 * @param navState             Estado de navegação atual.
 * @param onStopNavigation     Para a navegação ativa.
 * @param onMarkAsDelivered    Marca a parada como entregue.
 * @param onUndoDelivery       Desfaz a entrega da parada.
 * @param onSkipStop           Marca a parada como pulada.
 * @param onUndoSkip           Desfaz o pulo da parada.
 * @param onShowList           Volta para a lista de paradas.
 * @param onCentralizar        Re-centraliza o mapa.
 * @param userMovedMap         Se o usuário moveu o mapa manualmente (habilita FAB Centralizar).
 * @param navigationActive     Se a rota de navegação está ativa.
 * @param navigatingToStopId   ID da parada sendo navegada (null = nenhuma).
 * @param onStartNavigation    Inicia navegação para a parada indicada.
 * @param isMuted              Estado atual do mute de voz.
 * @param onToggleMute         Alterna mute de voz.
 */
@Composable
fun NavigationBottomSheet(
    visible: Boolean,
    selectedStop: Stop?,
    navState: NavigationState,
    onStopNavigation: () -> Unit = {},
    onMarkAsDelivered: () -> Unit = {},
    onUndoDelivery: () -> Unit = {},
    onSkipStop: () -> Unit = {},
    onUndoSkip: () -> Unit = {},
    onShowList: () -> Unit = {},
    onCentralizar: () -> Unit = {},
    userMovedMap: Boolean = false,
    navigationActive: Boolean = false,
    navigatingToStopId: String? = null,
    onStartNavigation: () -> Unit = {},
    isMuted: Boolean = false,
    onToggleMute: () -> Unit = {}
) {
    // Screen-size values read once per composition; the sheet takes its margins, fonts, its
    // isSmall choice between two circle sizes and the final spacer height from them.
    val d = rememberScreenDimens()

    // The `{ it }` lambdas receive the content's full height, so the whole overlay slides in from
    // below its resting place and back out downward, fading at the same time.
    AnimatedVisibility(
        visible = visible,
        enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
    ) {
        if (!visible) return@AnimatedVisibility

        // The full-screen Box lets each child align to the screen's top or bottom edge. Children
        // are drawn in declaration order, so the sheet Surface, declared last, is drawn above the
        // button where they overlap.
        Box(modifier = Modifier.fillMaxSize()) {

            // ── Barra de navegação ativa (topo) ──────────────────────────────
            if (navigationActive && navigatingToStopId != null) {
                // The top bar needs both navigationActive and a non-null navigatingToStopId; if
                // either is missing, the bar is not composed at all. The instruction is read once
                // so the icon and prefix come from the same value.
                val nextInstruction = navState.nextInstruction
                // Background comes before statusBarsPadding in the chain, so the primary colour
                // reaches under the status bar while the icons and text start below it.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.primary)
                        .statusBarsPadding()
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                        .align(Alignment.TopStart),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon is decorative (null description); the prefix text next to it
                    // carries the meaning for accessibility.
                    Icon(
                        imageVector = nextInstruction.icon.toImageVector(),
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(36.dp)
                    )
                    Spacer(Modifier.width(12.dp))
                    // Weight 1 makes this column take all width left over, which pushes the mute
                    // button, off-route badge and spinner to the right end of the bar.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            nextInstruction.prefix,
                            color = Color.White.copy(alpha = 0.85f),
                            fontSize = 13.sp
                        )
                        // Shows navigationRouteTotalM, the route's total, and only when it is
                        // above zero: 0 hides the line, 1250 shows "1.3 km" via formatNavDistance.
                        if (navState.navigationRouteTotalM > 0f) {
                            Text(
                                formatNavDistance(navState.navigationRouteTotalM),
                                color = Color.White,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    // ── Botão silenciar ───────────────────────────────────────
                    IconButton(onClick = onToggleMute) {
                        // The icon shows the current state (muted or not), while
                        // contentDescription names what a tap will do, so they read opposite to
                        // each other.
                        Icon(
                            imageVector = if (isMuted) {
                                Icons.AutoMirrored.Outlined.VolumeOff
                            } else {
                                Icons.AutoMirrored.Outlined.VolumeUp
                            },
                            contentDescription = if (isMuted) "Ativar voz" else "Silenciar voz",
                            tint = Color.White,
                            modifier = Modifier.size(26.dp)
                        )
                    }

                    // ── Indicador off-route ───────────────────────────────────
                    if (navState.isOffRoute) {
                        // Shown only while navState.isOffRoute is true; it can appear together
                        // with the recalculation spinner, since the two flags are checked on their
                        // own.
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = StatusOrangeDark
                        ) {
                            Text(
                                "Fora da rota",
                                color = Color.White,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp)
                            )
                        }
                    }

                    // ── Indicador de recálculo ────────────────────────────────
                    if (navState.routeRecalculating) {
                        // Small white spinner sized to sit in the bar's row next to the other
                        // indicators while routeRecalculating is true.
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = Color.White,
                            strokeWidth = 2.dp
                        )
                    }
                }
            }

            // ── FAB Centralizar ───────────────────────────────────────────────
            AnimatedVisibility(
                visible = userMovedMap,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 16.dp, bottom = 220.dp),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // Fades in only while userMovedMap is true. The 220 dp bottom padding lifts it off
                // the bottom edge, where the sheet is aligned; tapping it only calls
                // onCentralizar, and the caller must reset userMovedMap to hide it.
                ExtendedFloatingActionButton(
                    onClick = onCentralizar,
                    icon = { Icon(Icons.Outlined.MyLocation, contentDescription = null) },
                    text = { Text("Centralizar") },
                    containerColor = MaterialTheme.colorScheme.surface,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 4.dp)
                )
            }

            // ── Bottom Sheet expandido ────────────────────────────────────────
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomStart),
                shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 8.dp
            ) {
                // Sem parada selecionada o sheet fica vazio
                if (selectedStop == null) return@Surface

                // Horizontal margins come from the screen dimens, so the sheet content lines up
                // with the rest of the screen on small and large devices.
                Column(
                    modifier = Modifier.padding(
                        start = d.marginHorizontal,
                        top = 12.dp,
                        end = d.marginHorizontal,
                        bottom = 8.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    // ── Cabeçalho: número + endereço + tempo ──────────────────
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Order circle: 38 dp on small screens, 44 dp otherwise, with the font
                        // shrinking to match (16 sp against 18 sp).
                        Box(
                            modifier = Modifier
                                .size(if (d.isSmall) 38.dp else 44.dp)
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.primary),
                            contentAlignment = Alignment.Center
                        ) {
                            // deliveryOrder is already a String: optimized_order as text, or "-"
                            // when it is null.
                            Text(
                                selectedStop.deliveryOrder.toString(),
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.onPrimary,
                                fontSize = if (d.isSmall) 16.sp else 18.sp
                            )
                        }
                        // Gap between the circle and the address block follows the screen's item
                        // padding.
                        Spacer(Modifier.width(d.itemPaddingH))
                        // Weight 1 lets the address block wrap within the space left after the
                        // circle, the time column and the list button.
                        Column(modifier = Modifier.weight(1f)) {
                            // Title is two sp above the screen's small body size: a
                            // smallBodyFontSize of 12 sp gives 14 sp here, with a fixed 20 sp line
                            // height.
                            Text(
                                selectedStop.shortAddress,
                                fontWeight = FontWeight.SemiBold,
                                fontSize = (d.smallBodyFontSize.value + 2).sp,
                                lineHeight = 20.sp
                            )
                            // Second line joins neighbourhood and postal code with a bullet; both
                            // values are printed as they are, with no check for blanks.
                            Text(
                                "${selectedStop.neighborhood} • ${selectedStop.zipcode}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = d.captionFontSize
                            )
                        }

                        // Tempo estimado até próxima parada
                        Column(horizontalAlignment = Alignment.End) {
                            // Selinho do tipo de endereço.
                            AddressTypeBadge(
                                selectedStop.is_commerce,
                                modifier = Modifier.padding(bottom = 4.dp)
                            )
                            // Caption and value stack in a column aligned to the end, under the
                            // address-type badge.
                            Text("⏱ Estimado", fontSize = d.captionFontSize,
                                color = MaterialTheme.colorScheme.onSurfaceVariant)
                            Text("-- min", fontWeight = FontWeight.Bold,
                                fontSize = d.smallBodyFontSize)
                        }

                        // Botão lista (FAB secundário)
                        Spacer(Modifier.width(8.dp))
                        // Opens the stop list through onShowList; nothing in the sheet changes
                        // here.
                        SmallFloatingActionButton(
                            onClick = onShowList,
                            containerColor = MaterialTheme.colorScheme.surfaceVariant,
                            contentColor = MaterialTheme.colorScheme.onSurfaceVariant
                        ) {
                            // Unlike the decorative icons, this one carries "Lista" as its
                            // description because it is the button's only content.
                            Icon(Icons.Outlined.FormatListBulleted, contentDescription = "Lista")
                        }
                    }

                    // ── Tipo de Pacote + Badges de restrição ──────────────────
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            buildString {
                                // Package count (non-blank ",," parts of the sequence), then the
                                // sequence itself when there is one.
                                val pacotes = selectedStop.sequence.split(",,").count { it.isNotBlank() }
                                // Plural "s" whenever the count is not 1, so 0 gives "0 pacotes"
                                // and 1 gives "1 pacote". Example: sequence "12,,13" splits into
                                // two non-blank parts, giving "2 pacotes • 12, 13".
                                append("$pacotes pacote${if (pacotes != 1) "s" else ""}")
                                // When sequence is empty or blank, split yields only blank parts,
                                // the count is 0 and the sequence suffix is left off.
                                if (pacotes > 0) append(" • ${selectedStop.sequence.replace(",,", ", ")}")
                            },
                            fontSize = d.captionFontSize,
                            modifier = Modifier.weight(1f)
                        )

                        // The stop's attention note (from the address annotations) shows as a badge.
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            // deliveryNotes is attentionText or "", so the badge shows only when
                            // the note is present and not empty.
                            if (selectedStop.deliveryNotes.isNotEmpty()) {
                                // The Info tone gives the badge fixed colours that do not follow
                                // the theme.
                                AppBadge(AppBadgeTone.Info, "⚠︎ Obs.")
                            }
                        }
                    }

                    // ── Observação de atenção ─────────────────────────────────
                    if (selectedStop.attentionText != null) {
                        // This checks only for null, unlike the badge above: an empty
                        // attentionText shows the warning line with no text after the symbol, but
                        // no badge.
                        Text(
                            "⚠️ ${selectedStop.attentionText}",
                            color = MaterialTheme.colorScheme.error,
                            fontSize = d.captionFontSize,
                            modifier = Modifier.padding(top = 4.dp)
                        )
                    }

                    // ── Botões de ação ────────────────────────────────────────
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // True only when this stop is the navigation target, navigation is running
                        // and the stop is not delivered; a delivered stop never counts, even while
                        // it is still the target.
                        val isNavToThis = navigatingToStopId == selectedStop.id &&
                                navigationActive && !selectedStop.delivered

                        // status holds one string, so skipped and delivered never both hold. A
                        // skipped stop gets only the undo button; the other three actions are
                        // hidden.
                        if (selectedStop.skipped) {
                            // Parada já pulada: permite desfazer o pulo.
                            Button(
                                onClick  = onUndoSkip,
                                modifier = Modifier.weight(1f),
                                colors   = ButtonDefaults.buttonColors(
                                    containerColor = MaterialTheme.colorScheme.onSurfaceVariant)
                            ) {
                                Text("↩ Desfazer pulo")
                            }
                        } else {
                            // Botão principal muda conforme estado da navegação
                            Button(
                                onClick = when {
                                    // Order matters: delivered is tested first, so a delivered
                                    // stop always offers undo. isNavToThis already excludes
                                    // delivered stops, so the two cases cannot overlap.
                                    selectedStop.delivered -> onUndoDelivery
                                    // Tapping while this stop is the running target stops
                                    // navigation; any other stop that is not delivered starts it.
                                    isNavToThis            -> onStopNavigation
                                    else                   -> onStartNavigation
                                },
                                modifier = Modifier.weight(1f),
                                colors   = when {
                                    // These colours follow the same three cases in the same order
                                    // as onClick and the label; a new case must be added to all
                                    // three `when` blocks to keep them in step.
                                    selectedStop.delivered ->
                                        ButtonDefaults.buttonColors(
                                            containerColor = MaterialTheme.colorScheme.onSurfaceVariant)
                                    // Error colour marks the stop action, so it stands out from
                                    // the primary-coloured start action.
                                    isNavToThis ->
                                        ButtonDefaults.buttonColors(
                                            containerColor = MaterialTheme.colorScheme.error)
                                    else ->
                                        ButtonDefaults.buttonColors(
                                            containerColor = MaterialTheme.colorScheme.primary)
                                }
                            ) {
                                // Label chosen by the same case order: delivered, then navigating
                                // to this stop, then start.
                                Text(
                                    when {
                                        selectedStop.delivered -> "↩ Desfazer entrega"
                                        isNavToThis            -> "⏹ Parar"
                                        else                   -> "▶ Iniciar navegação"
                                    }
                                )
                            }

                            // A delivered stop only offers the undo above. Any other stop also
                            // gets "Entregue" and the skip action.
                            if (selectedStop.delivered) {
                            } else {
                                // Marks the stop delivered through onMarkAsDelivered. On the next
                                // composition with status "delivered", this button and Pular
                                // disappear and the main button turns into undo.
                                Button(
                                    onClick  = onMarkAsDelivered,
                                    modifier = Modifier.weight(1f),
                                    colors   = ButtonDefaults.buttonColors(containerColor = StatusGreen)
                                ) {
                                    Text("✓ Entregue")
                                }
                                // Outlined style keeps skip visually weaker than the two filled
                                // actions; all three buttons share the row equally through weight
                                // 1.
                                OutlinedButton(
                                    onClick  = onSkipStop,
                                    modifier = Modifier.weight(1f)
                                ) {
                                    // After the caller sets status to "skipped", the whole row is
                                    // replaced by the single "Desfazer pulo" button.
                                    Text("⏭ Pular")
                                }
                            }
                        }
                    }
                    // Bottom gap is half the screen's stop badge size, so it scales with the other
                    // dimens.
                    Spacer(Modifier.height(d.stopBadgeSize / 2))
                }
            }
        }
    }
}

// ── Helpers ───────────────────────────────────────────────────────────────────

// The sheet's names for the project's Stop fields.
private val Stop.deliveryOrder: String get() = optimized_order?.toString() ?: "-"
/**
 * Returns the full address unchanged; no shortening happens here.
 */
private val Stop.shortAddress: String get() = address
/**
 * Exact, case-sensitive comparison: only the string "delivered" counts, and any other status reads
 * as not delivered.
 */
private val Stop.delivered: Boolean get() = status == "delivered"
/**
 * Same exact match for "skipped"; a stop whose status is neither string shows the start, deliver
 * and skip actions.
 */
private val Stop.skipped: Boolean get() = status == "skipped"
/**
 * Turns a null attentionText into "", so callers can test with isNotEmpty without a null check.
 */
private val Stop.deliveryNotes: String get() = attentionText.orEmpty()

/**
 * Each tone picks a background and text colour pair in AppBadge.
 */
enum class AppBadgeTone { Warning, Info, Neutral }

/** Small rounded label; the tone picks the colours. */
@Composable
fun AppBadge(tone: AppBadgeTone, text: String, modifier: Modifier = Modifier) {
    // The `when` lists every tone, so a new AppBadgeTone fails to compile until it gets a colour
    // pair here.
    val (bg, fg) = when (tone) {
        // Warning and Info use fixed ARGB colours that stay the same in light and dark themes.
        AppBadgeTone.Warning -> Color(0xFFFFF3E0) to Color(0xFFE65100)
        AppBadgeTone.Info    -> Color(0xFFE3F2FD) to Color(0xFF0D47A1)
        // Neutral takes its colours from the theme, so it follows the active colour scheme.
        AppBadgeTone.Neutral -> MaterialTheme.colorScheme.surfaceVariant to MaterialTheme.colorScheme.onSurfaceVariant
    }
    // The caller's modifier goes on the Surface, so outer padding such as the 4 dp from
    // AddressTypeBadge's caller wraps the whole badge.
    Surface(modifier = modifier, shape = RoundedCornerShape(6.dp), color = bg) {
        // Fixed 11 sp text with small padding keeps badges compact whatever the screen dimens.
        Text(text, color = fg, fontSize = 11.sp, fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))
    }
}

/** Address type badge: a shop (is_commerce) or a residence. */
@Composable
fun AddressTypeBadge(isCommerce: Boolean, modifier: Modifier = Modifier) {
    // Commerce addresses get the Warning tone; every other address gets Neutral and the residence
    // label.
    if (isCommerce) AppBadge(AppBadgeTone.Warning, "🏪 Comércio", modifier)
    else AppBadge(AppBadgeTone.Neutral, "🏠 Residência", modifier)
}

/** Mapeia `NavIcon` para `ImageVector`. */
private fun NavIcon.toImageVector(): ImageVector = when (this) {
    // An exhaustive `when` over NavIcon: adding an enum value breaks compilation until it is
    // mapped here.
    NavIcon.TURN_RIGHT -> Icons.Default.TurnRight
    NavIcon.TURN_LEFT  -> Icons.Default.TurnLeft
    // Arrival shows a flag; straight ahead uses an upward arrow.
    NavIcon.ARRIVE     -> Icons.Default.Flag
    NavIcon.STRAIGHT   -> Icons.Default.ArrowUpward
}

/**
 * Formata uma distância em metros para o formato legível exibido nas instruções de navegação.
 * Exemplo: `500` → `"500 m"`, `1250` → `"1.3 km"`.
 *
 * @param meters Distância em metros.
 */
fun formatNavDistance(meters: Float): String = when {
    // From 1000 up, kilometres with one decimal: 1250 gives "1.3 km". Below that, toInt drops the
    // fraction, so 999.9 gives "999 m". String.format uses the default locale, so a Brazilian
    // locale prints "1,3 km".
    meters >= 1000f -> "%.1f".format(meters / 1000) + " km"
    else            -> "${meters.toInt()} m"
}
