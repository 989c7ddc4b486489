/*
 * Lays out one stop-list row: a bold index number in a fixed 24dp slot, then the stop's address. A
 * green delivered marker appears under the address when the status is exactly "delivered".
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elbelia.app.ui.theme.StatusGreen
import com.elbelia.app.utils.ScreenDimens

@Composable
fun StopCardContent(index: Int, dimens: ScreenDimens, stop: Stop) {
    Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The index is printed exactly as passed with no offset, so a caller counting from zero
        // shows 0 for the first stop.
        Text(
            index.toString(),
            modifier = Modifier.width(24.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = dimens.captionFontSize,
            fontWeight = FontWeight.Bold
        )
        // weight(1f) gives this column all the width left after the 24dp index. With maxLines = 1,
        // a long address is cut at one line instead of growing the row.
        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
            Text(
                stop.address,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = dimens.captionFontSize,
                maxLines = 1
            )
            // Uses the same exact "delivered" comparison as DeliveredToggleButtonContent, so the
            // marker and the toggle state agree.
            if (stop.status == "delivered") {
                Text(
                    "✓ Entregue",
                    color = StatusGreen,
                    fontSize = 10.sp
                )
            }
        }
    }
}
