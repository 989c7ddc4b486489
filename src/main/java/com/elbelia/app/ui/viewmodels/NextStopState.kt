package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

/** Avança para a próxima parada. */
internal fun nextStopState(next: Stop): StateAction = {
    it.copy(currentDestination = next, nextStopId = next.id)
}
