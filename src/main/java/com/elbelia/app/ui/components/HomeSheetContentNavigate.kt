package com.elbelia.app.ui.components

/**
 * Navega para a tabela de dados e em seguida chama onDismiss.
 */
private class HomeSheetContentNavigate(
    private val onNavigateToDataTable: (List<List<String>>) -> Unit,
    private val onDismiss: () -> Unit
) : (List<List<String>>) -> Unit {
    /**
     * Navigation runs before onDismiss, so the data is passed on before the sheet closes.
     */
    override fun invoke(data: List<List<String>>) {
        onNavigateToDataTable(data)
        onDismiss()
    }
}

/** The same action for HomeSheetContent (another file), as a function value. */
internal fun homeSheetContentNavigate(
    onNavigateToDataTable: (List<List<String>>) -> Unit,
    onDismiss: () -> Unit
): (List<List<String>>) -> Unit = HomeSheetContentNavigate(onNavigateToDataTable, onDismiss)
