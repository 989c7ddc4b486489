/*
 * Draws the inside of the navigation button, which switches between a start look and a stop look
 * based on the current MapState. It reads the state holder each time it composes, so a change in
 * navigationActive, navigatingToStopId or selectedStop redraws the icon and the label together.
 */
package com.elbelia.app.ui.screens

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
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.utils.ScreenDimens

internal class NavigationButtonContent(
    private val dimens: ScreenDimens,
    private val state: State<MapState>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Close shows only while navigation is heading to the selected stop itself. For
            // example, navigating to stop 5 while stop 7 is selected still shows Navigation.
            // selectedStop must be non-null here, or the !! throws.
            val icon = if (state.value.navigationActive && state.value.navigatingToStopId == state.value.selectedStop!!.id) {
                Icons.Default.Close
            } else {
                Icons.Default.Navigation
            }
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(dimens.buttonIconSize),
                tint = Color.White
            )
            // This repeats the icon's test, so "Parar" always pairs with Close and "Nav" with
            // Navigation.
            val label = if (state.value.navigationActive && state.value.navigatingToStopId == state.value.selectedStop!!.id) {
                "Parar"
            } else {
                "Nav"
            }
            Text(
                text = label,
                color = Color.White,
                fontSize = dimens.buttonFontSize
            )
        }
    }
}
