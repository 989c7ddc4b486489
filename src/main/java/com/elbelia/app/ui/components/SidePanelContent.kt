/*
 * Renders a side panel that switches among three views held in one remembered string: the detail
 * of the selected stop, a list of all stops, and an options menu. The panel keeps no route data of
 * its own: stops, statuses and navigation state come in as parameters, and every action goes back
 * out through callbacks. Suspend callbacks are launched in a coroutine scope tied to this
 * composable, while plain callbacks are called directly from the click handler. Choosing a stop in
 * the list, or most menu actions, returns the panel to the detail view. Two private helpers at the
 * end format the complement and the text of the navigation instruction.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.RoundedCornerShape
import com.elbelia.app.ui.theme.StatusGreen
import com.elbelia.app.ui.theme.StatusOrangeDark
import com.elbelia.app.ui.viewmodels.NavInstruction
import com.elbelia.app.utils.rememberScreenDimens
import kotlinx.coroutines.launch

/**
 * Every parameter except selectedStop has a default, so callers pass only the callbacks and state
 * they use. navType picks the navigation path: "internal" calls onStartNavigation, and any other
 * value is handed to onStartNavigationMaps along with the stop.
 */
@Composable
fun SidePanelContent(
    selectedStop: Stop?,
    allStops: List<Stop> = emptyList(),
    isOptimized: Boolean = false,
    onMarkAsDelivered: suspend () -> Unit = {},
    onUndoDelivery: suspend () -> Unit = {},
    onEditAddress: () -> Unit = {},
    onAddStop: () -> Unit = {},
    onOptimizeRoute: suspend () -> Unit = {},
    onRestoreOriginalOrder: suspend () -> Unit = {},
    onReverseRoute: () -> Unit = {},
    onSelectStop: (Stop) -> Unit = {},
    navigationActive: Boolean = false,
    navigatingToStopId: String? = null,
    navType: String = "internal",
    onStartNavigation: () -> Unit = {},
    onStopNavigation: () -> Unit = {},
    onStartNavigationMaps: (Stop, String) -> Unit = { _, _ -> },
    onSkipStop: suspend () -> Unit = {},
    onUndoSkip: () -> Unit = {},
    onToggleDarkMode: () -> Unit = {},
    isDarkForced: Boolean = false,
    navInstruction: NavInstruction = NavInstruction(),
    navigationRouteTotalM: Float = 0f,
    onCentralizar: () -> Unit = {},
    isMuted: Boolean = false,
    onToggleMute: () -> Unit = {}
) {
    // The scope is cancelled when the panel leaves composition, so a suspend callback such as
    // onOptimizeRoute that is still running at that moment is cut short.
    val coroutineScope = rememberCoroutineScope()
    val dimens = rememberScreenDimens()
    // Only "list" and "menu" are matched below, and any other value shows the detail view, so
    // "main" is simply the initial value. remember keeps the view across recompositions but not
    // across configuration changes, which reset it to the detail view.
    var currentView by remember { mutableStateOf("main") }

    Surface(modifier = Modifier.fillMaxHeight(), color = MaterialTheme.colorScheme.surface, tonalElevation = 4.dp) {
        // The column fills the full height so the weighted spacer in the detail view can push the
        // action buttons to the bottom; the 48 dp top padding is added on top of the 12 dp
        // horizontal padding.
        Column(modifier = Modifier.fillMaxHeight().padding(horizontal = 12.dp, vertical = 0.dp).padding(top = 48.dp, bottom = 8.dp), horizontalAlignment = Alignment.Start) {

            // Exactly one branch renders per composition, and switching views is nothing more than
            // reassigning currentView.
            when (currentView) {
                "list" -> {
                    // ── CABEÇALHO DE PARADAS ──────────────────────────────
                    Row(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The back button only resets the local view and reports nothing to the
                        // caller.
                        IconButton(onClick = { currentView = "main" }, modifier = Modifier.size(32.dp)) {
                            Icon(Icons.Default.ArrowBack, null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurface)
                        }
                        Text("Paradas", color = MaterialTheme.colorScheme.onSurface, fontSize = dimens.titleFontSize, fontWeight = FontWeight.Bold)
                    }
                    Divider(color = MaterialTheme.colorScheme.outline)
                    // weight(1f) gives the list the height left under the header, so it scrolls
                    // inside the panel. No key is passed to items, so rows are tracked by
                    // position.
                    LazyColumn(modifier = Modifier.weight(1f), contentPadding = PaddingValues(vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        items(allStops) { s ->
                            val isSelected = selectedStop?.id == s.id
                            // The stop is reported first and then the view switches; both run in
                            // the same click, so the next composition shows the detail view with
                            // whatever selection the caller applied.
                            Surface(modifier = Modifier.fillMaxWidth().clickable {
                                onSelectStop(s)
                                currentView = "main"
                            }, shape = RoundedCornerShape(10.dp),
                                color = if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant) {
                                Column(modifier = Modifier.padding(horizontal = 8.dp, vertical = 7.dp)) {
                                    Text(s.address, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = dimens.bodyFontSize, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                                    // The sequence is shown raw here; the detail view reformats it
                                    // with spaces after each separator.
                                    Text(s.sequence, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = dimens.bodyFontSize)
                                }
                            }
                        }
                    }
                }

                "menu" -> {
                    // ── CABEÇALHO OPÇÕES ─────────────────────────────────
                    Row(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        IconButton(onClick = { currentView = "main" }, modifier = Modifier.size(32.dp)) {
                            Icon(Icons.Default.ArrowBack, null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurface)
                        }
                        Text("Opções", color = MaterialTheme.colorScheme.onSurface, fontSize = dimens.titleFontSize, fontWeight = FontWeight.Bold)
                    }
                    Divider(color = MaterialTheme.colorScheme.outline)
                    // The menu scrolls so that all options stay reachable on short screens.
                    Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Spacer(modifier = Modifier.height(4.dp))
                        // The coroutine is launched and the view switches at once without waiting.
                        // The detail view therefore shows the old order until the caller updates
                        // selectedStop and allStops.
                        Button(onClick = {
                            coroutineScope.launch { onOptimizeRoute() }
                            currentView = "main"
                        }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)) { Text("Otimizar rota", fontSize = dimens.bodyFontSize) }
                        // The primary colour appears only when isOptimized is true. The button
                        // stays clickable either way, so a restore can be requested on a route
                        // that was never optimized.
                        Button(onClick = {
                            coroutineScope.launch { onRestoreOriginalOrder() }
                            currentView = "main"
                        }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = if (isOptimized) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)) { Text("Restaurar ordem", fontSize = dimens.bodyFontSize) }
                        // Reversing is a plain callback, called directly rather than launched.
                        Button(onClick = {
                            onReverseRoute()
                            currentView = "main"
                        }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) { Text("Inverter rota", fontSize = dimens.bodyFontSize) }
                        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.DarkMode, null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurface)
                                Spacer(modifier = Modifier.width(8.dp))
                                Text("Tema Escuro", color = MaterialTheme.colorScheme.onSurface, fontSize = dimens.bodyFontSize)
                            }
                            // The new checked value is ignored and only a toggle is requested. The
                            // switch therefore moves only when the caller flips isDarkForced, and
                            // unlike the buttons it leaves the menu open.
                            Switch(checked = isDarkForced, onCheckedChange = { onToggleDarkMode() }, colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = MaterialTheme.colorScheme.primary))
                        }
                        // No stop is passed, so the caller decides which address is edited.
                        Button(onClick = {
                            onEditAddress()
                            currentView = "main"
                        }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) { Text("Editar endereço", fontSize = dimens.bodyFontSize) }
                        Button(onClick = {
                            onAddStop()
                            currentView = "main"
                        }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) { Text("Adicionar endereço", fontSize = dimens.bodyFontSize) }
                    }
                }

                else -> {
                    // Without a selection only this prompt is shown. The menu icon and all action
                    // buttons live in the other branch, so the options view cannot be opened while
                    // no stop is selected.
                    if (selectedStop == null) {
                        Box(modifier = Modifier.fillMaxWidth().padding(top = 16.dp), contentAlignment = Alignment.Center) {
                            Text("Selecione uma parada", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = dimens.bodyFontSize)
                        }
                    } else {

                        // ── INSTRUÇÃO DE NAVEGAÇÃO INTERNA ────────────────
                        if (navigationActive) {
                            // The banner depends only on navigationActive, so it also shows while
                            // navigation is heading to a stop other than the one selected.
                            Surface(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), shape = RoundedCornerShape(10.dp), color = MaterialTheme.colorScheme.primary) {
                                Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Column(modifier = Modifier.weight(1f)) {
                                        Text(navInstruction.text, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 3, overflow = TextOverflow.Ellipsis)
                                        // The distance is truncated, not rounded: 152.9f shows as
                                        // "152 m".
                                        Text("${navigationRouteTotalM.toInt()} m", color = Color.White)
                                    }
                                    // The icon reflects isMuted as passed in, so it changes only
                                    // after the caller updates that flag.
                                    IconButton(onClick = { onToggleMute() }) {
                                        Icon(if (isMuted) Icons.Default.VolumeOff else Icons.Default.VolumeUp, null, tint = Color.White)
                                    }
                                }
                            }
                        }

                        // ── ENDEREÇO ──────────────────────────────────────
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                            // Text size is titleFontSize + 6 and line height is titleFontSize ×
                            // 1.3. With an 18 sp title, that gives 24 sp text on 23.4 sp lines.
                            Text(
                                text = selectedStop.address,
                                modifier = Modifier.weight(1f),
                                color = MaterialTheme.colorScheme.onSurface,
                                fontSize = (dimens.titleFontSize.value + 6).sp,
                                fontWeight = FontWeight.Bold,
                                lineHeight = (dimens.titleFontSize.value * 1.3f).sp
                            )
                            // This icon is the only way into the options view.
                            IconButton(onClick = { currentView = "menu" }, modifier = Modifier.size(32.dp)) {
                                Icon(Icons.Default.Menu, null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurface)
                            }
                        }
                        // "-" serves as the "no complement" marker. Empty and whitespace-only
                        // complements become "-", and so does a complement that is literally "-";
                        // in all these cases the line is hidden.
                        val complemento = extrairComplemento(selectedStop.complement)
                        if (complemento != "-") {
                            Text(complemento, modifier = Modifier.padding(start = 0.dp, top = 2.dp), color = MaterialTheme.colorScheme.onSurface, fontSize = (dimens.titleFontSize.value + 4).sp, fontWeight = FontWeight.Bold)
                        }

                        Divider(modifier = Modifier.padding(vertical = 8.dp), color = MaterialTheme.colorScheme.outline)
                        Divider(modifier = Modifier.padding(vertical = 8.dp), color = MaterialTheme.colorScheme.outline)

                        // The sequence string uses ",," as its separator, and the badge counts the
                        // non-blank pieces. For example, "12,,15,, ,,20" splits into "12", "15", "
                        // " and "20", and dropping the blank one leaves 3. An empty sequence
                        // splits into a single "", which is filtered out, giving 0.
                        val seqParts = selectedStop.sequence.split(",,").filter { it.isNotBlank() }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Ordem:", color = MaterialTheme.colorScheme.onSurface, fontSize = (dimens.titleFontSize.value + 3).sp, fontWeight = FontWeight.Bold)
                            Spacer(modifier = Modifier.width(8.dp))
                            Surface(shape = RoundedCornerShape(6.dp), color = MaterialTheme.colorScheme.primaryContainer) {
                                Text(seqParts.size.toString(), modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp), color = MaterialTheme.colorScheme.onPrimaryContainer, fontSize = dimens.bodyFontSize, fontWeight = FontWeight.Bold)
                            }
                        }
                        Spacer(modifier = Modifier.height(4.dp))
                        // A space is added after every separator so long sequences can wrap, as in
                        // "12,,15" becoming "12,, 15". Only a truly empty string shows "Sem
                        // sequência"; a blank one like " " is shown as it is.
                        val seqDisplay = selectedStop.sequence
                            .replace(",,", ",, ")
                            .ifEmpty { "Sem sequência" }
                        Text(seqDisplay, color = MaterialTheme.colorScheme.onSurface, fontSize = (dimens.titleFontSize.value + 4).sp, fontWeight = FontWeight.Bold, lineHeight = (dimens.bodyFontSize.value * 1.4f).sp, softWrap = true)
                        // "-" marks a missing neighborhood, and the whole neighborhood section,
                        // divider included, is then skipped.
                        if (selectedStop.neighborhood != "-") {
                            Divider(modifier = Modifier.padding(vertical = 6.dp), color = MaterialTheme.colorScheme.outline)
                            Text("Bairro:", color = MaterialTheme.colorScheme.onSurface, fontSize = (dimens.titleFontSize.value + 3).sp, fontWeight = FontWeight.Bold)
                            Text(selectedStop.neighborhood, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = (dimens.titleFontSize.value + 3).sp)
                        }

                        // ── BOTÕES DE AÇÃO (fixos na parte inferior) ──────────────────
                        Spacer(modifier = Modifier.weight(1f)) // empurra botões pro fim

                        // True only when navigation is active and headed to this exact stop; it
                        // drives both the colour and the label of the first button.
                        val isNavigatingHere = navigationActive && navigatingToStopId == selectedStop.id
                        Row(
                            modifier = Modifier
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The condition repeats isNavigatingHere. If navigation is active
                            // toward a different stop, the button starts navigation to the
                            // selected one and does not call onStopNavigation first; what happens
                            // to the earlier route is up to the caller.
                            Button(
                                onClick = {
                                    if (navigationActive && navigatingToStopId == selectedStop.id) {
                                        onStopNavigation()
                                    } else if (navType == "internal") {
                                        onStartNavigation()
                                    } else {
                                        onStartNavigationMaps(selectedStop, navType)
                                    }
                                },
                                modifier = Modifier
                                    .weight(1f)
                                    .height(dimens.buttonHeight),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = if (isNavigatingHere) StatusOrangeDark else MaterialTheme.colorScheme.primary),
                                contentPadding = PaddingValues(4.dp)
                            ) {
                                Text(if (isNavigatingHere) "Parar" else "Navegar", fontSize = dimens.bodyFontSize, textAlign = TextAlign.Center)
                            }

                            // This opens the stop list inside the panel and reports nothing to the
                            // caller.
                            Button(
                                onClick = { currentView = "list" },
                                modifier = Modifier
                                    .weight(1f)
                                    .height(dimens.buttonHeight),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.onSurfaceVariant),
                                contentPadding = PaddingValues(4.dp)
                            ) {
                                Text("Paradas", fontSize = dimens.bodyFontSize, textAlign = TextAlign.Center)
                            }

                            // This button toggles. A stop whose status is "skipped" calls
                            // onUndoSkip directly, and any other status launches onSkipStop. The
                            // label reads "Pular" in both cases.
                            Button(
                                onClick = {
                                    if (selectedStop.status == "skipped") {
                                        onUndoSkip()
                                    } else {
                                        coroutineScope.launch { onSkipStop() }
                                    }
                                },
                                modifier = Modifier
                                    .weight(1f)
                                    .height(dimens.buttonHeight),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                                contentPadding = PaddingValues(4.dp)
                            ) {
                                Text("Pular", fontSize = dimens.bodyFontSize, textAlign = TextAlign.Center)
                            }

                            // The status is read from the stop captured at the last composition. A
                            // second tap before the caller updates selectedStop sends the same
                            // request again instead of undoing it.
                            Button(
                                onClick = {
                                    coroutineScope.launch {
                                        if (selectedStop.status == "delivered") onUndoDelivery() else onMarkAsDelivered()
                                    }
                                },
                                modifier = Modifier
                                    .weight(1f)
                                    .height(dimens.buttonHeight),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = if (selectedStop.status == "delivered") Color(0xFFC0C0C0) else StatusGreen),
                                contentPadding = PaddingValues(4.dp)
                            ) {
                                Text(if (selectedStop.status == "delivered") "Desfazer" else "Entregue", fontSize = dimens.bodyFontSize, textAlign = TextAlign.Center)
                            }
                        }

                    }
                }
            }
        }
    }
}

// The complement as shown under the address: trimmed, and "-" when there is none.
private fun extrairComplemento(complement: String): String = complement.trim().ifEmpty { "-" }

// The instruction line: the maneuver prefix followed by the street.
private val NavInstruction.text: String get() = "$prefix $street"
