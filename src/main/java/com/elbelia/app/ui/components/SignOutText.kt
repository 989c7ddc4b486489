/*
 * Shows the label "Sair" at 15 sp in semi-bold, in the theme's error color, the same color
 * ExitIcon uses for its tint.
 */
package com.elbelia.app.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun SignOutText() {
    Text("Sair", color = MaterialTheme.colorScheme.error, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
}
