/*
 * Wraps the suspend restore-order callback as a suspend function of a CoroutineScope, so it can be
 * handed wherever such a block is taken. The scope argument is not used.
 */
package com.elbelia.app.ui.components

import kotlinx.coroutines.CoroutineScope

internal class RestoreOriginalOrderCoroutine(
    private val onRestoreOriginalOrder: suspend () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onRestoreOriginalOrder()
    }
}
