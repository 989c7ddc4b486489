package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elbelia.app.utils.ScreenDimens

internal class AddressOptionsRowContent(
    private val dimens: ScreenDimens,
    private val showAddressOptions: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Icon(
            imageVector = Icons.Default.LocationOn,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurface,
        )
        Spacer(Modifier.width(8.dp))
        // weight is only defined inside RowScope, so the label takes the width left beside both
        // icons.
        Text(
            "Opções de Endereço",
            with(scope) { Modifier.weight(1.0f) },
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = dimens.bodyFontSize,
        )
        // The arrow reads the shared flag, so it flips whenever the toggle changes it.
        Icon(
            imageVector = if (isAddressOptionsVisible(showAddressOptions)) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
}
