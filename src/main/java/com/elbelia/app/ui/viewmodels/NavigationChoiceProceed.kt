/*
 * Reads the view model's token manager for a stored navigation choice. It calls onProceed if one
 * is set and otherwise shows the choice dialog.
 */
package com.elbelia.app.ui.viewmodels

internal class NavigationChoiceProceed(
    private val model: RealMapViewModel,
    private val onProceed: () -> Unit,
) {
    suspend fun run() {

        val chosen =
            model.tokenManager.isNavChosen()

        if (chosen) onProceed() else model.update(
            NavigationChoiceReset
        )
    }
}
