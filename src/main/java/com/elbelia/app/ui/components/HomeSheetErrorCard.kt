/*
 * Wraps the state's error message in a full-width card with a fixed container color, handing the
 * text itself to HomeSheetErrorText, which reads the same uiState.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.elbelia.app.ui.viewmodels.HomeViewModel

@Composable
fun HomeSheetErrorCard(item: LazyItemScope,  uiState: State<HomeViewModel.HomeUiState>) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFFFFEBEE)
        )
    ) {
        // The State object is passed on rather than its value, so the child reads uiState.value
        // itself and recomposes when that state changes.
        HomeSheetErrorText(uiState)
    }
}
