/*
 * Singleton `(Boolean) -> Unit` that ignores its argument and returns Unit when invoked.
 */
package com.elbelia.app.ui.components

internal object BottomSheetNoOpBooleanAction : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = Unit
}
