/*
 * Renders a profile header row from a Compose State holding ProfileState: a circular avatar with
 * two initials, the display name, the email and, when applicable, an active-plan line. Every value
 * is read through state.value inside this composable, so it recomposes whenever the observed
 * ProfileState changes.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elbelia.app.ui.viewmodels.ProfileState

@Composable
fun ColumnScope.ProfileCardContent(state: State<ProfileState>) {
    Row(modifier = Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(48.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surface), contentAlignment = Alignment.Center) {
            Text(state.value.userEmail.take(2).uppercase(), color = MaterialTheme.colorScheme.primary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        Column {
            // The name falls back to the email only when it is exactly empty, so a name of spaces
            // still shows as blank.
            Text(if (state.value.userName.isEmpty()) state.value.userEmail else state.value.userName, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(state.value.userEmail, color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp)
            // The expiry line needs both an active token and a non-empty expiry text.
            if (state.value.hasActiveToken && state.value.planExpiry.isNotEmpty()) {
                Text("✓ Ativo até ${state.value.planExpiry}", color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp)
            }
        }
    }
}
