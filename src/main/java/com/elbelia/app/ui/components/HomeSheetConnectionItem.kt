package com.elbelia.app.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.elbelia.app.ui.viewmodels.HomeViewModel

/** Linha de status de conectividade (internet + servidor). */
private class HomeSheetConnectionItem(
    private val uiState: State<HomeViewModel.HomeUiState>
) {
    /**
     * Reading uiState.value inside this composable makes it recompose whenever the view model
     * publishes a new state.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        HomeConnectionCard(
            uiState.value.internetOk,
            uiState.value.serverOk
        )
    }
}
