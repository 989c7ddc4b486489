/*
 * Renders a row of three filter chips for choosing the profile language. The chip whose code
 * matches the language in the observed ProfileState is shown as selected, and a tap sends that
 * chip's code to the view model through setLanguage, so the highlight moves only once the state
 * the view model exposes changes.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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

@Composable
fun ProfileSheetContentLanguageRow(profileState: State<ProfileState>, model: ProfileViewModel) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each pair is a code followed by a display label. The code is what gets compared and
        // sent, while the label is only shown; a language value outside these three codes leaves
        // no chip selected.
        listOf("pt" to "Português", "en" to "English", "es" to "Español").forEach { (code, label) ->
            FilterChip(
                selected = profileState.value.language == code,
                onClick = { model.setLanguage(code) },
                label = { Text(label, fontSize = 13.sp) },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = MaterialTheme.colorScheme.primary,
                    selectedLabelColor = Color.White
                )
            )
        }
    }
}
