/*
 * Singleton `() -> Unit` that does nothing when invoked; usable wherever a callback is required.
 */
package com.elbelia.app.ui.components

internal object BottomSheetNoOpAction4 : () -> Unit {
    override fun invoke() = Unit
}
