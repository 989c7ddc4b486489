/*
 * Draws the content of a navigation toggle button as a white icon stacked above a white caption,
 * both sized from the supplied ScreenDimens. The icon and the caption switch on the same flag, so
 * they match NavigationToggleAction whenever both are built from the same isNavigatingToThis
 * value.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.elbelia.app.utils.ScreenDimens

internal class NavigationToggleLabel(
    private val isNavigatingToThis: Boolean,
    private val dimens: ScreenDimens
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Shows Close with "Parar" while navigating to this item, and Navigation with "Nav"
            // otherwise.
            Icon(
                imageVector = if (isNavigatingToThis) Icons.Default.Close else Icons.Default.Navigation,
                contentDescription = null,
                modifier = Modifier.size(dimens.buttonIconSize),
                tint = Color.White
            )
            Text(
                text = if (isNavigatingToThis) "Parar" else "Nav",
                color = Color.White,
                fontSize = dimens.buttonFontSize
            )
        }
    }
}
