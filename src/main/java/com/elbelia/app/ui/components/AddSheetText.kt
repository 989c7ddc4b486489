/*
 * Shows the fixed label "Adicionar Planilha" at 15 sp in the default text color.
 */
package com.elbelia.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
fun AddSheetText() {
    Text("Adicionar Planilha", fontSize = 15.sp)
}
