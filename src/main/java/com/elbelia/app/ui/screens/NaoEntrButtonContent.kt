/*
 * Draws the fixed content of the not-delivered button: a white close icon above a white label.
 * Both are sized from the shared screen dimensions.
 */
package com.elbelia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
private fun NaoEntrButtonContent(dimens: ScreenDimens) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            Icons.Default.Close, 
            contentDescription = null,
            modifier = Modifier.size(dimens.buttonIconSize),
            tint = Color.White
        )
        // With maxLines = 1 the label stays on one line. Text wider than the button is cut off
        // instead of wrapping and making the column taller.
        Text(
            "Não entr.", 
            color = Color.White, 
            fontSize = dimens.buttonFontSize,
            maxLines = 1
        )
    }
}
