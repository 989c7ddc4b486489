/*
 * Wraps a suspending handler as a plain callback by launching it in the given scope, so invoke
 * returns before the handler completes.
 */
package com.elbelia.app.ui.components

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OptimizeGpsToDestAction(
    private val scope: CoroutineScope,
    private val onOptimizeGpsToDest: suspend () -> Unit,
) : () -> Unit {
    override fun invoke() {
        scope.launch { onOptimizeGpsToDest() }
    }
}
