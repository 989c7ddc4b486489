/*
 * Serves as a single click callback that stops navigation when it already targets this item and
 * starts it otherwise.
 */
package com.elbelia.app.ui.components

internal class NavigationToggleAction(
    private val isNavigatingToThis: Boolean,
    private val onStopNavigation: () -> Unit,
    private val onStartNavigation: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if (isNavigatingToThis) {
            onStopNavigation()
        } else {
            onStartNavigation()
        }
    }
}
