/*
 * Draws the content of a list button as a white List icon centred above the fixed caption "Lista".
 * The icon size and font size come from the supplied ScreenDimens, so it matches other labels
 * built from the same dimens.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.elbelia.app.utils.ScreenDimens

internal class ShowListLabel(
    private val dimens: ScreenDimens
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Stacks the icon and the text and centres them horizontally, the same layout
        // NavigationToggleLabel uses.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                imageVector = Icons.Default.List,
                contentDescription = null,
                modifier = Modifier.size(dimens.buttonIconSize),
                tint = Color.White
            )
            Text(
                text = "Lista",
                color = Color.White,
                fontSize = dimens.buttonFontSize
            )
        }
    }
}
