/*
 * Wraps a plain callback as a suspending block with a CoroutineScope receiver, which calls the
 * callback each time the block runs.
 */
package com.elbelia.app.ui.components

import kotlinx.coroutines.CoroutineScope

fun optimizeGpsToDestCoroutine(onOptimizeGpsToDest: () -> Unit): suspend CoroutineScope.() -> Unit {
    return { onOptimizeGpsToDest() }
}
