/*
 * A no-argument callback that hides the navigation disclaimer dialog by setting its shared flag to
 * false.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissNavDisclaimerAction(
    private val showNavDisclaimerDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showNavDisclaimerDialog.value = false
    }
}
