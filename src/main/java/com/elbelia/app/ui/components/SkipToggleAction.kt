/*
 * Serves as a click callback that undoes the skip when the stop's status is exactly "skipped"; any
 * other status skips the stop.
 */
package com.elbelia.app.ui.components

internal class SkipToggleAction(
    private val selectedStop: Stop,
    private val onUndoSkip: () -> Unit,
    private val onSkipStop: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if (selectedStop.status == "skipped") {
            onUndoSkip()
        } else {
            onSkipStop()
        }
    }
}
