package com.elbelia.app.ui.components

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.elbelia.app.ui.viewmodels.HomeViewModel
import androidx.activity.result.ActivityResultLauncher

/**
 * Implements (LazyListScope) -> Unit, so an instance can be passed as lazy list content.
 */
internal class HomeSheetItems(
    private val uiState: State<HomeViewModel.HomeUiState>,
    private val filePickerLauncher: ActivityResultLauncher<String>,
    private val onDismiss: () -> Unit,
    private val onNavigateToPayment: () -> Unit,
    private val homeViewModel: HomeViewModel,
    private val context: Context,
    private val onOpenRouteFile: (List<List<String>>) -> Unit = {},
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item { HomeSheetHeader() }
        scope.item { HomeSheetConnectionItem(uiState)(this) }
        scope.item { HomeSheetTokenCard(this, uiState) }
        // The error row exists only for a non-empty message, shifting the rows below it.
        if (uiState.value.errorMessage.length > 0) {
            scope.item { HomeSheetErrorCard(this, uiState) }
        }
        scope.item { HomeSheetPickerButton(this, filePickerLauncher, onDismiss, onNavigateToPayment, uiState) }
        scope.item { PlanilhaTitle() }
        val routeFiles = uiState.value.routeFiles
        // One row per route file; an empty list leaves the title directly above the footer.
        scope.items(routeFiles.size) { index ->
            HomeSheetItemContent(routeFiles, homeViewModel, context, onOpenRouteFile).invoke(this, index)
        }
        scope.item { HomeSheetFooter() }
    }
}
