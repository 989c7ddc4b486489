/*
 * Callable that opens the profile sheet by setting its visibility flag to true.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.MutableState

class ShowProfileSheetAction(
    private val showProfileSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showProfileSheet.value = true
    }
}
