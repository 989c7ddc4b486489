/*
 * Composable settings row showing a speed-unit label and a switch, both driven by the useMiles
 * flag in the shared profile state. The switch is controlled: its position comes from the state,
 * and a flip goes through ProfileSheetMilesAction to the view model. It only moves once that
 * update reaches the state.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.elbelia.app.ui.viewmodels.ProfileState
import com.elbelia.app.ui.viewmodels.ProfileViewModel

internal class ProfileSheetMilesRow(
    private val state: State<ProfileState>,
    private val viewModel: ProfileViewModel
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Reading state.value here subscribes this composable to the state, so on
            // recomposition the label swaps between the mph and km/h texts.
            Text(
                text = if (state.value.useMiles) "Milhas por hora (mph)" else "Quilômetros por hora (km/h)",
                fontSize = 14.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Switch(
                checked = state.value.useMiles,
                onCheckedChange = ProfileSheetMilesAction(viewModel),
                colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = MaterialTheme.colorScheme.primary)
            )
        }
    }
}
