package com.elbelia.app.ui.components

/**
 * Callback that does nothing, for slots that need () -> Unit.
 */
internal object BottomSheetNoOpAction3 : () -> Unit {
    override fun invoke() = Unit
}
