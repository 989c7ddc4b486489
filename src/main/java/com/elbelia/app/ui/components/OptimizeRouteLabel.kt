/*
 * Draws a label row for the route-optimizing action: a 16dp speed icon, an 8dp gap, then the text
 * "Otimizar Rota" at the screen's body font size. As a composable function object taking RowScope,
 * it can be passed wherever composable row content is expected.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.elbelia.app.utils.ScreenDimens

private class OptimizeRouteLabel(
    private val dimens: ScreenDimens
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(button: RowScope) {
        // A null contentDescription marks the icon as decorative, so accessibility services read
        // only the text beside it.
        Icon(imageVector = Icons.Default.Speed, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text("Otimizar Rota", fontSize = dimens.bodyFontSize)
    }
}
