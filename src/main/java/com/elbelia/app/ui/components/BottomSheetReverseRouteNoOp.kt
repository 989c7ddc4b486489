/*
 * Singleton `() -> Unit` that does nothing when invoked; usable wherever a callback is required.
 */
package com.elbelia.app.ui.components

internal object BottomSheetReverseRouteNoOp : () -> Unit {
    override fun invoke() = Unit
}
