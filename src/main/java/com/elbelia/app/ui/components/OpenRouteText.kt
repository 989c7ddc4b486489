/*
 * Shows the fixed label "Abrir Rota Salva" at 15 sp in the default text color.
 */
package com.elbelia.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
fun OpenRouteText() {
    Text("Abrir Rota Salva", fontSize = 15.sp)
}
