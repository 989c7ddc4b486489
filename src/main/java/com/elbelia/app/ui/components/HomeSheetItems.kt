/*
 * Builds the home bottom sheet as the items of a lazy list. Invoking HomeSheetItems on a
 * LazyListScope adds a header, connection status, token card, an optional error card, the picker
 * button, a title, one row per route file and a footer, always in that order. Each invoke reads
 * uiState.value, and that value decides the error card and the route rows. The LazyItemScope
 * extensions below forward to the sheet composables.
 */
package com.elbelia.app.ui.components

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import com.elbelia.app.ui.viewmodels.HomeViewModel
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.elbelia.app.ui.viewmodels.RouteFile

/**
 * Implementing (LazyListScope) -> Unit lets an instance stand wherever a lazy list's content
 * lambda is expected. With the default onOpenRouteFile, opening a file still calls openRouteFile,
 * but the rows it hands back are dropped.
 */
internal class HomeSheetItems(
    private val uiState: State<HomeViewModel.HomeUiState>,
    private val filePickerLauncher: ResultLauncher,
    private val onDismiss: () -> Unit,
    private val onNavigateToPayment: () -> Unit,
    private val homeViewModel: HomeViewModel,
    private val context: Context,
    private val onOpenRouteFile: (List<List<String>>) -> Unit = {},
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item { HomeSheetHeader() }
        scope.item { ConnectionStatusItem(uiState) }
        scope.item { TokenCardItem(uiState) }
        // An empty errorMessage adds no item, so the picker button and everything after it move up
        // one position.
        if (uiState.value.errorMessage.length > 0) {
            scope.item { ErrorCardItem(uiState) }
        }
        scope.item { PickerButtonItem(filePickerLauncher, onDismiss, onNavigateToPayment, uiState) }
        scope.item { RouteFilesTitle() }
        val routeFiles = uiState.value.routeFiles
        // Adds one row per RouteFile in list order; an empty list leaves the title directly above
        // the footer. No keys are given, so rows are identified by position.
        scope.items(routeFiles) { routeFile ->
            RouteFileItem(routeFile, homeViewModel, context, onOpenRouteFile)
        }
        scope.item { HomeSheetFooter() }
    }
}

// The picker launcher HomeSheetPickerButton takes (GetContent: a MIME type in, a Uri out).
internal typealias ResultLauncher = ActivityResultLauncher<String>

/**
 * Passes the LazyItemScope receiver on as the first argument of the sheet composable.
 */
@Composable
internal fun LazyItemScope.TokenCardItem(uiState: State<HomeViewModel.HomeUiState>) = HomeSheetTokenCard(this, uiState)

@Composable
internal fun LazyItemScope.ErrorCardItem(uiState: State<HomeViewModel.HomeUiState>) = HomeSheetErrorCard(this, uiState)

@Composable
internal fun LazyItemScope.PickerButtonItem(
    filePickerLauncher: ResultLauncher,
    onDismiss: () -> Unit,
    onNavigateToPayment: () -> Unit,
    uiState: State<HomeViewModel.HomeUiState>
) = HomeSheetPickerButton(this, filePickerLauncher, onDismiss, onNavigateToPayment, uiState)

@Composable
internal fun LazyItemScope.RouteFilesTitle() = PlanilhaTitle()

// One route file: a tap opens it (its rows go to onOpenRouteFile), the button shares it.
@Composable
internal fun LazyItemScope.RouteFileItem(
    routeFile: RouteFile,
    homeViewModel: HomeViewModel,
    context: Context,
    onOpenRouteFile: (List<List<String>>) -> Unit
) = HomeRouteFileItem(
    file = routeFile,
    onShare = HomeSheetShareAction(homeViewModel, context),
    onOpen = { path -> homeViewModel.openRouteFile(path, context, onOpenRouteFile) }
)
