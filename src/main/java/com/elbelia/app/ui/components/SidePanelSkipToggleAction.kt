package com.elbelia.app.ui.components

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SidePanelSkipToggleAction(val coroutineScope: CoroutineScope, val selectedStop: Stop, val onUndoSkip: () -> Unit, val onSkipStop: suspend () -> Unit) : () -> Unit {
    override fun invoke() {
        // Launched in the given scope because the skip callback suspends; a stop already "skipped"
        // is restored instead.
        coroutineScope.launch { if (selectedStop.status == "skipped") {
            onUndoSkip()
        } else {
            onSkipStop()
        }
        }
    }
}
