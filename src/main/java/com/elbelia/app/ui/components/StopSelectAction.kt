/*
 * Builds a click handler that calls onSelectStop, then sets currentView to "main".
 */
package com.elbelia.app.ui.components

import androidx.compose.runtime.MutableState

fun stopSelectAction(
    onSelectStop: (Stop) -> Unit,
    stop: Stop,
    currentView: MutableState<String>
): () -> Unit = {
    onSelectStop(stop)
    currentView.value = "main"
}
