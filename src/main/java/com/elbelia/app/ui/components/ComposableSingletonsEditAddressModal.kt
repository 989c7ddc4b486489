package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Each lambda is held once in this object and shared by every caller. openMapLabel needs a
 * RowScope receiver, so it fits only Row-scoped slots such as button content. backIcon and
 * streetWithoutNumberHint take no receiver.
 */
internal object ComposableSingletonsEditAddressModal {

    // Ícone ArrowBack ("Voltar")
    internal var backIcon: @Composable (() -> Unit) = {
        Icon(Icons.Default.ArrowBack, contentDescription = "Voltar")
    }

    // Ícone + texto do botão "Abrir Mapa"
    internal var openMapLabel: @Composable (RowScope.() -> Unit) = {
        Icon(Icons.Default.Map, contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text("Abrir Mapa", fontWeight = FontWeight.Bold)
    }

    // Aviso de rua já preenchida, faltando o número
    internal var streetWithoutNumberHint: @Composable (() -> Unit) = {
        Text("Rua já preenchida — adicione o número")
    }
}
