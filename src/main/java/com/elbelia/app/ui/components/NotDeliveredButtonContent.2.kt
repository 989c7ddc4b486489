package com.elbelia.app.ui.components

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
fun NotDeliveredButtonContent(dimens: ScreenDimens) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The icon has no content description because the label below carries the meaning.
        Icon(
            Icons.Default.Close,
            null,
            Modifier.size(dimens.buttonIconSize),
            tint = Color.White
        )
        // The label is abbreviated and held to one line so it fits under the icon at
        // buttonFontSize; longer text is cut off rather than wrapped.
        Text("Não entr.", color = Color.White, fontSize = dimens.buttonFontSize, maxLines = 1)
    }
}
