/*
 * Holds a shared callback that does nothing when it is invoked.
 */
package com.elbelia.app.ui.components

internal object ProfileSheetContentEmptyAction2 : Function0<Unit> {
    override fun invoke() {}
}
