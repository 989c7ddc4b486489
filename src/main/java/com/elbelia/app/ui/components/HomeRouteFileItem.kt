/*
 * One card per saved route file. Tapping the card calls onOpen with the file's path, and the share
 * icon calls onShare with that same path, never the name. onOpen defaults to an empty lambda, so
 * without it the card still reacts to taps but does nothing.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elbelia.app.ui.viewmodels.RouteFile

/** Uma planilha salva: nome, caminho e o botão de compartilhar (onShare recebe o caminho); um toque abre (onOpen). */
@Composable
fun HomeRouteFileItem(file: RouteFile, onShare: (String) -> Unit, onOpen: (String) -> Unit = {}) {
    // clickable comes after the vertical padding, so the 4dp gaps between cards are not part of
    // the touch target.
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { onOpen(file.path) }) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.Description, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                // weight(1f) on this column, together with single lines and ellipsis on both
                // texts, keeps the share button on screen however long the name or path is.
                Text(file.name, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(file.path, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // The icon button handles its own tap, so sharing does not also fire the card's
            // onOpen.
            IconButton(onClick = { onShare(file.path) }) {
                Icon(Icons.Default.Share, contentDescription = "Compartilhar")
            }
        }
    }
}
