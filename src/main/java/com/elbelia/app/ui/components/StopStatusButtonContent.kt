/*
 * Picks a stop button's icon and label from the stop's status and stacks them top-aligned in a
 * column, white and sized from ScreenDimens.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.elbelia.app.utils.ScreenDimens

@Composable
fun RowScope.StopStatusButtonContent(stop: Stop, dimens: ScreenDimens){
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // Only an exact match with "delivered" gives the undo icon. Any other value, such as
        // "Delivered" or "pending", gets the check icon.
        Icon(if (stop.status == "delivered") Icons.Filled.Undo else Icons.Filled.CheckCircle, null, modifier = Modifier.size(dimens.buttonIconSize), tint = Color.White)
        // Unlike the not-delivered label, this text has no maxLines limit, so "Desfazer" can wrap
        // onto a second line on a narrow button.
        Text(if (stop.status == "delivered") "Desfazer" else "Entr.", color = Color.White, fontSize = dimens.buttonFontSize)
    }
}
