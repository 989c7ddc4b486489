/*
 * Draws the content of a not-delivered button: a white close icon stacked above a white "Não
 * entr." label, both sized from the ScreenDimens passed in. One version can only be called inside
 * a RowScope and the other can be called anywhere. They differ only in that the RowScope version
 * pins the column's content to the top.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.elbelia.app.utils.ScreenDimens

@Composable
fun RowScope.NotDeliveredButtonContent(dimens: ScreenDimens){
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(Icons.Filled.Close, null, modifier = Modifier.size(dimens.buttonIconSize), tint = Color.White)
        // maxLines = 1 keeps the label on one line when the button is narrow, so extra text is cut
        // off instead of making the button taller.
        Text("Não entr.", color = Color.White, fontSize = dimens.buttonFontSize, maxLines = 1)
    }
}

@Composable
fun NotDeliveredButtonContent(dimens: ScreenDimens) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(
            Icons.Default.Close,
            null,
            Modifier.size(dimens.buttonIconSize),
            tint = Color.White
        )
        Text("Não entr.", color = Color.White, fontSize = dimens.buttonFontSize, maxLines = 1)
    }
}
