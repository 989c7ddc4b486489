package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elbelia.app.utils.ScreenDimens

internal class EditAddressButtonContent(
    private val dimens: ScreenDimens,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Spacer(Modifier.width(8.dp))
        // weight needs RowScope; the label fills the width after the icon, sharing its primary
        // tint.
        Text(
            "Editar Endereço",
            with(scope) { Modifier.weight(1.0f) },
            color = MaterialTheme.colorScheme.primary,
            fontSize = dimens.bodyFontSize,
        )
    }
}
