/*
 * Draws the inside of a list button: a white list icon placed above the white label "Lista", both
 * sized from the given ScreenDimens. Because the class is invokable, a caller holding an instance
 * renders it by calling it with a RowScope during composition.
 */
package com.elbelia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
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

internal class ListButtonContent(
    private val dimens: ScreenDimens
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Top arrangement with horizontal centring keeps the icon directly above the label, both
        // on the same centre line.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // With a null contentDescription the icon is decorative, so the label below carries
            // the button's meaning.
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
