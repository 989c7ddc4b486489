/*
 * Shows internet and CEP server status side by side as an item of a lazy list.
 * ConnectionStatusItem wraps the State holder in HomeSheetConnectionItem and invokes it with the
 * item scope. That class reads uiState.value during composition, so a new state value recomposes
 * the item, and it forwards the two flags to HomeConnectionCard. Each nullable flag maps to OK,
 * failure or a still-checking label.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.elbelia.app.ui.viewmodels.HomeViewModel
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Linha de status de conectividade (internet + servidor). */
private class HomeSheetConnectionItem(
    private val uiState: State<HomeViewModel.HomeUiState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        HomeConnectionCard(
            uiState.value.internetOk,
            uiState.value.serverOk
        )
    }
}

/**
 * As a LazyItemScope extension, this can only be called inside a lazy list item block.
 */
@Composable
internal fun LazyItemScope.ConnectionStatusItem(uiState: State<HomeViewModel.HomeUiState>) = HomeSheetConnectionItem(uiState)(this)

/** Internet e servidor lado a lado; null = verificação ainda em andamento. */
@Composable
fun HomeConnectionCard(internetOk: Boolean?, serverOk: Boolean?) {
    // SpaceBetween pins the internet label to the left edge and the server label to the right
    // edge.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = "Internet: " + if (internetOk == true) "✅ OK"
                else if (internetOk == false) "❌ Falha"
                else "Verificando...",
            fontSize = 13.sp
        )
        Text(
            text = "Servidor CEP: " + if (serverOk == true) "✅ OK"
                else if (serverOk == false) "❌ Falha"
                else "Verificando...",
            fontSize = 13.sp
        )
    }
}
