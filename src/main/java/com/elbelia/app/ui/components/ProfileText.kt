/*
 * Shows the fixed label "Perfil" at 15 sp in the default color.
 */
package com.elbelia.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
fun ProfileText() {
    Text("Perfil", fontSize = 15.sp)
}
