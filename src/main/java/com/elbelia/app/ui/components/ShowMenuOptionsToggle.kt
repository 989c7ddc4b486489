/*
 * Callback that flips the shared Boolean state on each call, so two calls restore the original
 * value.
 */
package com.elbelia.app.ui.components

import androidx.compose.runtime.MutableState

internal class ShowMenuOptionsToggle(
    private val showMenuOptions: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMenuOptions.value = !showMenuOptions.value
    }
}
