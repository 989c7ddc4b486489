/*
 * Renders the inner content of a button that toggles a stop's delivered state. It shows a white
 * icon stacked above a white label, both sized from the supplied ScreenDimens.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.elbelia.app.utils.ScreenDimens

@Composable
fun DeliveredToggleButtonContent(selectedStop: Stop, dimens: ScreenDimens) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Only the exact string "delivered" counts as delivered. Any other status, including a
        // different casing, shows the check icon and the "Entr." label.
        val isDelivered = selectedStop.status == "delivered"
        // The icon passes no content description, so the Text below is the only readable label.
        Icon(
            if (isDelivered) {
                Icons.Default.Undo
            } else {
                Icons.Default.CheckCircle
            },
            null,
            Modifier.size(dimens.buttonIconSize),
            tint = Color.White
        )
        Text(
            text = if (isDelivered) "Desfazer" else "Entr.",
            color = Color.White,
            fontSize = dimens.buttonFontSize
        )
    }
}
