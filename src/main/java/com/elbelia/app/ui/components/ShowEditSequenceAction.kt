/*
 * Click handler that opens the edit-sequence modal by setting its shared flag to true.
 */
package com.elbelia.app.ui.components

import androidx.compose.runtime.MutableState

class ShowEditSequenceAction(
    private val showEditSequenceModal: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showEditSequenceModal.value = true
    }
}
