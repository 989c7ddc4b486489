/*
 * Keyboard action handler that ignores the action scope and requests focus for whichever field its
 * FocusRequester is attached to.
 */
package com.elbelia.app.ui.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusRequester

internal class CadastroScreenFocusConfirm(
    private val confirmFocusRequester: FocusRequester
) : (KeyboardActionScope) -> Unit {
    override fun invoke(value: KeyboardActionScope) {
        confirmFocusRequester.requestFocus()
    }
}
