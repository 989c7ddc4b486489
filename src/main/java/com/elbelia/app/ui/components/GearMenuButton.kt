/*
 * Draws a square card holding a settings icon button that opens a dropdown of four actions: add a
 * sheet, open a saved sheet, profile, and logout. Open or closed state is kept locally in
 * `expanded`. Tapping the icon opens the menu, and each item closes it before calling its
 * callback. The card's side length comes from the screen dimensions, and its background comes from
 * the caller or from the theme.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.elbelia.app.utils.rememberScreenDimens

/**
 * Botão de engrenagem com popup.
 * @param onAddSheet       — Adicionar nova planilha
 * @param onOpenSavedSheet — Abrir planilha salva
 * @param onProfile        — Ir para perfil
 * @param onLogout         — Deslogar
 * @param cardBackground   — Cor de fundo (herda da tela pai)
 */
@Composable
fun GearMenuButton(
    onAddSheet:       () -> Unit,
    onOpenSavedSheet: () -> Unit,
    onProfile:        () -> Unit,
    onLogout:         () -> Unit,
    modifier:         Modifier = Modifier,
    cardBackground:   Color    = Color.Unspecified
) {
    // `dims.buttonHeight` is used for both the width and the height through `size()`, so the card
    // is always square.
    val dims = rememberScreenDimens()
    // Held with `remember`, so the menu stays open across recompositions. It starts closed.
    var expanded by remember { mutableStateOf(false) }

    // Herda a cor de fundo da tela; fallback usa surface
    val bg = if (cardBackground == Color.Unspecified) {
        // Used only when the caller leaves the default. Any explicit color, including
        // `Color.Transparent`, goes to the `else` branch unchanged.
        MaterialTheme.colorScheme.surface.copy(alpha = 0.95f)
    } else {
        cardBackground
    }

    // The caller's modifier comes first in the chain, and the fixed size is appended after it.
    Card(
        modifier = modifier.size(dims.buttonHeight),
        shape    = RoundedCornerShape(12.dp),
        colors   = CardDefaults.cardColors(
            containerColor = bg
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        // Fills the card minus 4dp of padding, so nearly the whole card is the tap target.
        IconButton(
            onClick  = { expanded = true },
            modifier = Modifier.fillMaxSize().padding(4.dp)
        ) {
            // The tint is `onBackground` whatever `bg` is, so a custom background may need a
            // matching contrast.
            Icon(
                Icons.Default.Settings, "Configurações",
                tint = MaterialTheme.colorScheme.onBackground
            )
        }

        // Placed inside the Card so the popup is anchored to it. An outside tap or back press
        // closes it through `onDismissRequest`.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The menu is closed first and the callback runs second, so the menu is already closed
            // when the action runs. The leading icons pass a null description because the text
            // labels each item.
            DropdownMenuItem(
                text        = { Text("➕ Adicionar nova planilha") },
                onClick     = { expanded = false; onAddSheet() },
                leadingIcon = { Icon(Icons.Default.Add, null) }
            )
            DropdownMenuItem(
                text        = { Text("📂 Abrir planilha salva") },
                onClick     = { expanded = false; onOpenSavedSheet() },
                leadingIcon = { Icon(Icons.Default.FolderOpen, null) }
            )
            DropdownMenuItem(
                text        = { Text("👤 Perfil") },
                onClick     = { expanded = false; onProfile() },
                leadingIcon = { Icon(Icons.Default.Person, null) }
            )
            // Separates logout from the other three actions.
            Divider()
            DropdownMenuItem(
                text        = { Text("⎋ Deslogar") },
                onClick     = { expanded = false; onLogout() },
                leadingIcon = { Icon(Icons.AutoMirrored.Filled.ExitToApp, null) }
            )
        }
    }
}
