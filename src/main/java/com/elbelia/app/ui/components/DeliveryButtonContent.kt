/*
 * Renders the content of a delivery toggle button: a small white icon stacked over a 10 sp white
 * label, with both chosen from the stop's status. The icon and the label test the same exact
 * string, "delivered". Any other status, including an empty or differently cased one, shows the
 * mark-as-delivered pair.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class DeliveryButtonContent(
    private val selectedStop: Stop
) {
    /**
     * Declared as a RowScope extension, so it can only be invoked from a Row-based slot such as a
     * button's content lambda.
     */
    @Composable
    operator fun RowScope.invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                imageVector = if (selectedStop.status == "delivered") Icons.Default.Undo else Icons.Default.CheckCircle,
                contentDescription = null, modifier = Modifier.size(20.dp),
                tint = Color.White
            )
            Text(
                text = if (selectedStop.status == "delivered") "Desfazer" else "Entregue",
                color = Color.White, fontSize = 10.sp
            )
        }
    }
}
