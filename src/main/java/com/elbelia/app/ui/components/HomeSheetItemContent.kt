package com.elbelia.app.ui.components

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.elbelia.app.ui.viewmodels.HomeViewModel
import com.elbelia.app.ui.viewmodels.RouteFile

class HomeSheetItemContent(
    private val items: List<Any>,
    private val homeViewModel: HomeViewModel,
    private val context: Context,
    private val onOpenRouteFile: (List<List<String>>) -> Unit = {}
) {

    @Composable
    fun invoke(item: LazyItemScope, index: Int) {
        // Every entry in items must be a RouteFile, or this cast throws ClassCastException.
        val file = items[index] as RouteFile
        HomeRouteFileItem(
            file = file,
            onShare = HomeSheetShareAction(homeViewModel, context),
            // Abre a planilha na tabela de dados (lida com POI no view model).
            onOpen = { path -> homeViewModel.openRouteFile(path, context, onOpenRouteFile) }
        )
    }
}
