/*
 * Callback that always writes false into the shared Compose state, so repeated calls leave it
 * false.
 */
package com.elbelia.app.ui.components

import androidx.compose.runtime.MutableState

internal class HideMenuOptionsAction(
    private val showMenuOptions: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMenuOptions.value = false
    }
}
