/*
 * Turns a suspending handler into a plain callback by launching it in the supplied scope; invoke
 * returns without waiting for it.
 */
package com.elbelia.app.ui.components

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OptimizeWithStartEndAction(
    private val scope: CoroutineScope,
    private val onOptimizeWithStartEnd: suspend () -> Unit,
) : () -> Unit {
    override fun invoke() {
        scope.launch { onOptimizeWithStartEnd() }
    }
}
