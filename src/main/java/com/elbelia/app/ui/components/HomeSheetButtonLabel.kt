/*
 * Renders the picker button's icon and label, picking the label by the same active-token test that
 * HomeSheetPickerAction uses on click, so the text matches what a press does.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elbelia.app.ui.viewmodels.HomeViewModel

@Composable
fun HomeSheetButtonLabel(uiState: State<HomeViewModel.HomeUiState>) {
    // The icon has no content description because the text beside it already names the action.
    Icon(
        imageVector = Icons.Default.FileOpen,
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
    Spacer(modifier = Modifier.width(8.dp))
    // A null tokenInfo fails the == true test, so it falls through to the subscribe label.
    Text(
        text = if (uiState.value.tokenInfo?.hasActiveToken == true) {
            "Adicionar Nova Planilha"
        } else {
            "Assinar para adicionar planilha"
        }
    )
}
