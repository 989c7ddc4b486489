/*
 * A no-argument callback that hides the what's-new dialog by clearing its shared flag.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissWhatsNewAction(
    private val showWhatsNewDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showWhatsNewDialog.value = false
    }
}
