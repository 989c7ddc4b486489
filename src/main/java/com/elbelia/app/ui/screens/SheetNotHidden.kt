package com.elbelia.app.ui.screens

import androidx.compose.material3.SheetValue

/**
 * Predicate that rejects only SheetValue.Hidden; every other sheet value passes.
 */
internal object SheetNotHidden : (SheetValue) -> Boolean {
    override fun invoke(it: SheetValue): Boolean = it != SheetValue.Hidden
}
