/*
 * Composable chip label that draws its stored text at 13sp; the nav-type row creates one for each
 * chip.
 */
package com.elbelia.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class ProfileSheetChipLabel(private val label: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(label, fontSize = 13.sp)
    }
}
