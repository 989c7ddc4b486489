/*
 * Switch callback that discards the checked value and only calls the stored toggle.
 */
package com.elbelia.app.ui.components

internal class ProfileSheetDarkModeAction(private val onToggleDarkMode: () -> Unit) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        onToggleDarkMode()
    }
}
