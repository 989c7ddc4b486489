/*
 * Composable settings row for the route line, where the switch shows visibility while the profile
 * state stores the opposite flag, hideRouteLine. The two negations, one in checked here and one in
 * ProfileSheetRouteLineAction, must stay paired. With both in place, flipping the switch from on
 * to off becomes setHideRouteLine(true).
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

internal class ProfileSheetRouteLineRow(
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
            // The label follows the stored flag directly, so it reads as hidden exactly when the
            // switch is off.
            Text(
                text = if (state.value.hideRouteLine) "Linha oculta" else "Linha visível",
                fontSize = 14.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Controlled switch: it shows on when the line is not hidden and moves only after the
            // view model's change reaches the state.
            Switch(
                checked = !state.value.hideRouteLine,
                onCheckedChange = ProfileSheetRouteLineAction(viewModel),
                colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = MaterialTheme.colorScheme.primary)
            )
        }
    }
}
