/*
 * Composable settings block offering one filter chip per navigation mode, followed by a hint line
 * describing the current mode. Each chip is selected when the shared profile state's navType
 * equals its key. On click, the chip passes that key to the view model through
 * ProfileSheetNavTypeAction.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elbelia.app.ui.viewmodels.ProfileState
import com.elbelia.app.ui.viewmodels.ProfileViewModel

internal class ProfileSheetNavTypeRow(
    private val state: State<ProfileState>,
    private val viewModel: ProfileViewModel
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Pairs are stored as key to shown label; the keys are what navType is compared with and
        // what setNavType receives.
        val types = listOf("internal" to "Interna", "maps" to "Google Maps")
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // If navType matches neither key, no chip is selected.
            types.forEach { (type, label) ->
                FilterChip(
                    selected = state.value.navType == type,
                    onClick = ProfileSheetNavTypeAction(viewModel, type),
                    label = { ProfileSheetChipLabel(label).invoke() },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = MaterialTheme.colorScheme.primary,
                        selectedLabelColor = Color.White
                    )
                )
            }
        }
        // The spacer and hint sit outside the Row, so their placement is left to the caller's
        // layout; a Column, for example, stacks them under the chips.
        Spacer(Modifier.height(4.dp))
        // Only the exact key maps picks the external-app hint; any other value, including an
        // unknown one, gets the in-app text.
        Text(
            text = if (state.value.navType == "maps") "Ao clicar em Navegar, abrirá o Google Maps" else "Navegação integrada no app",
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
