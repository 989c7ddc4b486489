/*
 * Draws the delivery button's icon stacked above its white label, both picked from the selected
 * stop's status. Once that stop is "delivered", the button shows the undo look.
 */
package com.elbelia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.utils.ScreenDimens

@Composable
private fun DeliveryButtonContent(dimens: ScreenDimens, state: State<MapState>) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null selected stop never equals "delivered", so with no selection the check-circle
        // icon shows.
        Icon(
            if (state.value.selectedStop?.status == "delivered") Icons.Default.Undo else Icons.Default.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(dimens.buttonIconSize),
            tint = Color.White
        )
        // Uses the same status test as the icon, so the label and icon always change together.
        Text(
            if (state.value.selectedStop?.status == "delivered") "Desfazer" else "Entr.", 
            color = Color.White, 
            fontSize = dimens.buttonFontSize
        )
    }
}
