/*
 * Holds the two fixed pieces around the saved-sheets list: a title row with AddIcon and
 * "Planilhas", and a bottom spacer.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Título da folha de planilhas. */
@Composable
fun HomeSheetHeader() {
    Row(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // AddIcon sits to the left of the title, separated by an 8dp spacer.
        AddIcon()
        Spacer(Modifier.width(8.dp))
        Text("Planilhas", fontWeight = FontWeight.Bold, fontSize = 22.sp)
    }
}

/** Espaço no fim da lista, acima da barra de navegação. */
@Composable
fun HomeSheetFooter() {
    // The height is a fixed 32dp and does not depend on the device's actual navigation bar inset.
    Spacer(Modifier.height(32.dp))
}
