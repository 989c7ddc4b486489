/*
 * Predicate accepting every sheet state except Hidden, passable wherever a (SheetValue) -> Boolean
 * is expected.
 */
package com.elbelia.app.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue

@OptIn(ExperimentalMaterial3Api::class)
internal object SheetNotHidden : (SheetValue) -> Boolean {
    override fun invoke(it: SheetValue): Boolean = it != SheetValue.Hidden
}
