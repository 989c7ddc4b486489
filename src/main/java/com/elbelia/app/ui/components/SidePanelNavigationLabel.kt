package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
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

/**
 * Navigation button content; icon and font sizes come from the passed ScreenDimens.
 */
internal class SidePanelNavigationLabel(val navigationActive: Boolean, val navigatingToStopId: String, val selectedStop: Stop, val dimens: ScreenDimens) {
    @Composable
    operator fun RowScope.invoke() {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
            // Same condition as the press handler, so the icon and label always match what a press
            // will do: Close and "Parar" only while this stop is the active navigation target.
            Icon(imageVector = if (navigationActive && navigatingToStopId == selectedStop.id) {
                Icons.Default.Close
            } else {
                Icons.Default.Navigation
            }, contentDescription = null, modifier = Modifier.size(dimens.buttonIconSize), tint = Color.White)
            Text(text = if (navigationActive && navigatingToStopId == selectedStop.id) {
                "Parar"
            } else {
                "Nav"
            }, color = Color.White, fontSize = dimens.buttonFontSize)
        }
    }
}
