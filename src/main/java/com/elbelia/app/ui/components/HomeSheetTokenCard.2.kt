package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.elbelia.app.ui.viewmodels.HomeViewModel

@Composable
fun HomeSheetTokenCard(item: LazyItemScope,  uiState: State<HomeViewModel.HomeUiState>) {
    val tokenInfo = uiState.value.tokenInfo

    // Nothing is drawn while tokenInfo is null, so no empty card appears.
    if (tokenInfo != null) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = if (tokenInfo.hasActiveToken)
                    androidx.compose.ui.graphics.Color(0xFFE8F5E9)
                else
                    androidx.compose.ui.graphics.Color(0xFFFFEBEE)
            )
        ) {
            HomeSheetTokenCardDetails(tokenInfo)
        }
    }
}
