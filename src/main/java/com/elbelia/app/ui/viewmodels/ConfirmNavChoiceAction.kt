/*
 * Saves the chosen navigation type and marks the choice as made through the token manager, then
 * closes the dialog, resets the organize-route counter in map state and calls onProceed.
 */
package com.elbelia.app.ui.viewmodels

internal class ConfirmNavChoiceAction(
    private val model: RealMapViewModel,
    private val type: String,
    private val onProceed: () -> Unit
) {
    suspend fun run() {
        model.tokenManager.saveNavType(type)
        model.tokenManager.setNavChosen(true)
        model.update {
            copy(
                navType = type,
                isRouteNavTypeRadioSelected = type == "route",
                isNavTypeSelectionCompleted = true,
                showNavChoiceDialog = false,
                onOrganizeRouteClickedCounter = 0
            )
        }
        onProceed()
    }
}
