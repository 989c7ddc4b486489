/*
 * Records the server route ID, shares the rows, then opens the data table with them.
 */
package com.elbelia.app.ui.viewmodels

// ==================== PROCESSAR COM SERVIDOR ====================

fun HomeViewModel.processWithServer(routeId: String, displayData: List<List<String>>) {
    // routeAdded resets to false for this newly processed route.
    _uiState.value = _uiState.value.copy(
        isProcessing = false,
        lastServerRouteId = routeId,
        routeAdded = false
    )
    sharedDataViewModel.setProcessedData(displayData)
    sharedDataViewModel.setServerRouteId(routeId)  // ← salva o ID
    onNavigateToDataTable?.invoke(displayData)
}
