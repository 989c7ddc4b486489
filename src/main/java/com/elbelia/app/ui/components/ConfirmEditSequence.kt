/*
 * Passes the current draft to onEditSequence and suspends until it returns, then sets the modal
 * flag false; if the callback throws, the flag is left unchanged.
 */
package com.elbelia.app.ui.components

import androidx.compose.runtime.MutableState

internal suspend fun confirmEditSequence(
    onEditSequence: suspend (String) -> Unit,
    editSequence: MutableState<String>,
    showEditSequenceModal: MutableState<Boolean>
) {
    onEditSequence(editSequence.value)
    showEditSequenceModal.value = false
}
