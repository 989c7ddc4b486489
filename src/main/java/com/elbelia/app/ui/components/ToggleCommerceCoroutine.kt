/*
 * Asks the callback to set the stop's commerce flag to its opposite value.
 */
package com.elbelia.app.ui.components

suspend fun toggleCommerceCoroutine(
    onToggleCommerceStatus: suspend (Boolean) -> Unit,
    selectedStop: Stop
) {
    onToggleCommerceStatus(!selectedStop.is_commerce)
}
