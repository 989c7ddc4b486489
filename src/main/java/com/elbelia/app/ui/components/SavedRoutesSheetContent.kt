/*
 * Shows the saved-route sheet, with an optional export button above the list. The incoming list is
 * narrowed to Route items and keeps the caller's order. Loading, empty and list states are chosen
 * in that priority. Each row reports taps back through onOpenRoute with the route id and through
 * onRenameRoute with the whole Route, so opening and renaming happen in the caller.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elbelia.app.database.Route
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Folha "Abrir planilha salva": lista as rotas salvas (mais recentes primeiro), abre uma com um toque
 * e renomeia pelo lápis. routes é o savedRoutesList do MapState (itens database.Route; outros são ignorados).
 */
@Composable
fun SavedRoutesSheetContent(
    routes: List<Any>,
    currentRouteId: String?,
    isLoading: Boolean,
    onOpenRoute: (String) -> Unit,
    onRenameRoute: (Route) -> Unit,
    onExportCurrentRoute: (() -> Unit)? = null
) {
    // Anything that is not a Route is dropped silently, so a list holding only other types shows
    // the empty message.
    val savedRoutes = routes.filterIsInstance<Route>()
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(bottom = 8.dp)) {
            FolderIcon()
            Spacer(Modifier.width(8.dp))
            Text("Planilhas salvas", fontWeight = FontWeight.Bold, fontSize = 22.sp)
        }
        // Exporta a rota aberta no mapa para .xlsx (Downloads), onde ficam as planilhas de rota.
        if (onExportCurrentRoute != null) {
            // Shown only when the caller supplies the export callback. The icon has no description
            // because the text beside it labels the button.
            OutlinedButton(onClick = onExportCurrentRoute, modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
                Icon(Icons.Default.FileDownload, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("Exportar rota atual (.xlsx)")
            }
        }
        when {
            // Loading wins over content: while isLoading is true, the spinner replaces the list
            // even if routes are present.
            isLoading -> Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            savedRoutes.isEmpty() -> Text(
                "Nenhuma rota salva",
                fontSize = 14.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(vertical = 24.dp)
            )
            else -> LazyColumn(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(bottom = 32.dp)
            ) {
                // Route ids serve as item keys, so they must be unique within the list, because
                // LazyColumn rejects duplicate keys. A null currentRouteId matches no row.
                items(savedRoutes, key = { it.id }) { route ->
                    SavedRouteItem(route, route.id == currentRouteId, onOpenRoute, onRenameRoute)
                }
            }
        }
    }
}

@Composable
private fun SavedRouteItem(
    route: Route,
    isCurrent: Boolean,
    onOpenRoute: (String) -> Unit,
    onRenameRoute: (Route) -> Unit
) {
    // The whole card opens the route; the rename icon button handles its own click, so tapping the
    // pencil renames without opening.
    Card(
        modifier = Modifier.fillMaxWidth().clickable { onOpenRoute(route.id) },
        colors = CardDefaults.cardColors(
            containerColor = if (isCurrent) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(route.name, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // createdAt is read as epoch milliseconds and formatted in the device's time zone;
                // zero or a negative value gives an empty string, which the subtitle filter then
                // drops.
                val date = if (route.createdAt > 0) SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("pt", "BR")).format(Date(route.createdAt)) else ""
                // Empty parts are removed before joining, so 12 stops with no date on the current
                // route give "12 paradas • atual" with no doubled separator.
                Text(
                    listOf("${route.stopCount} paradas", date, if (isCurrent) "atual" else "").filter { it.isNotEmpty() }.joinToString(" • "),
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            IconButton(onClick = { onRenameRoute(route) }) {
                Icon(Icons.Default.Edit, contentDescription = "Renomear")
            }
        }
    }
}
