/*
 * Draws a full-width rounded button that either launches the spreadsheet picker or leads to
 * payment. HomeSheetPickerAction decides on click and HomeSheetButtonLabel shows the matching
 * text, and both read the same uiState.
 */
package com.elbelia.app.ui.components

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elbelia.app.ui.viewmodels.HomeViewModel

@Composable
fun HomeSheetPickerButton(
    item: LazyItemScope,
    filePickerLauncher: ActivityResultLauncher<String>,
    onDismiss: () -> Unit,
    onNavigateToPayment: () -> Unit,
    uiState: State<HomeViewModel.HomeUiState>
) {
    Button(
        onClick = HomeSheetPickerAction(filePickerLauncher, onDismiss, onNavigateToPayment, uiState),
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary
        ),
        shape = RoundedCornerShape(12.dp)
    ) {
        HomeSheetButtonLabel(uiState)
    }
}
