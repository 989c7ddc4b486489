/*
 * Shows the current error message from the home UI state as 14sp medium-weight text in the theme's
 * error color, with 16dp padding inside the card from HomeSheetErrorCard.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elbelia.app.ui.viewmodels.HomeViewModel

@Composable
fun HomeSheetErrorText(uiState: State<HomeViewModel.HomeUiState>) {
    // Reading uiState.value here ties this text to the state, so a new errorMessage recomposes it.
    Text(
        text = uiState.value.errorMessage,
        modifier = Modifier.padding(16.dp),
        color = MaterialTheme.colorScheme.error,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
}
