package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each lambda lives in this single object, so every caller reuses one instance instead of building
 * a new lambda on each composition. The properties are var, so reassigning one changes what every
 * later reader renders.
 */
internal object ComposableSingletonsBottomSheetContent {

    internal var lambda_1: @Composable (() -> Unit) = ComposableSingletonsBottomSheetContent1

    // lambda-2: Ícone Close (botão fechar)
    internal var lambda_2: @Composable (() -> Unit) = {
        Icon(
            Icons.Default.Close,
            contentDescription = "Fechar Menu",
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    // lambda-3: Texto "Primeira"
    internal var lambda_3: @Composable (RowScope.() -> Unit) = {
        Text("Primeira", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    // lambda-4: Texto "Automática"
    internal var lambda_4: @Composable (RowScope.() -> Unit) = {
        Text("Automática", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    // lambda-5: Texto "Última"
    internal var lambda_5: @Composable (RowScope.() -> Unit) = {
        Text("Última", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    // lambda-6: Ícone Speed + texto "Otimizar Rota" (botão otimizar rota)
    internal var lambda_6: @Composable (RowScope.() -> Unit) = {
        Icon(Icons.Default.Speed, null, modifier = Modifier.size(18.dp), tint = Color.White)
        Spacer(modifier = Modifier.width(8.dp))
        Text("Otimizar Rota", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }

    internal var lambda_7: @Composable (() -> Unit) = ComposableSingletonsBottomSheetContent7

    internal var lambda_8: @Composable (() -> Unit) = ComposableSingletonsBottomSheetContent8

    /**
     * The RowScope receiver means this can only be passed where a Row-scoped slot is expected,
     * such as a Button's content.
     */
    internal var lambda_9: @Composable (RowScope.() -> Unit) = ComposableSingletonsBottomSheetContent9

    /**
     * The number at the end of each assigned name does not match the property's own number, so
     * look up each target by its full name.
     */
    internal var lambda_10: @Composable (() -> Unit) = ComposableSingletonsBottomSheetContent2

    internal var lambda_11: @Composable (RowScope.() -> Unit) = ComposableSingletonsBottomSheetContent3

    internal var lambda_12: @Composable (RowScope.() -> Unit) = ComposableSingletonsBottomSheetContent4
}

// ── Targets of lambda_1, 7, 8, 9, 10, 11, 12 ──────────────────────────────────

// Ícone Menu (botão abrir menu)
internal val ComposableSingletonsBottomSheetContent1: @Composable (() -> Unit) = {
    Icon(
        Icons.Default.Menu,
        contentDescription = "Abrir Menu",
        modifier = Modifier.size(22.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

// Título "Opções da Rota"
internal val ComposableSingletonsBottomSheetContent7: @Composable (() -> Unit) = {
    Text("Opções da Rota", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
}

// Título "Início e Fim"
internal val ComposableSingletonsBottomSheetContent8: @Composable (() -> Unit) = {
    Text("Início e Fim", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
}

// Ícone Flag + texto "Otimizar com Início/Fim" (branco)
internal val ComposableSingletonsBottomSheetContent9: @Composable (RowScope.() -> Unit) = {
    Icon(Icons.Default.Flag, null, modifier = Modifier.size(18.dp), tint = Color.White)
    Spacer(modifier = Modifier.width(8.dp))
    Text("Otimizar com Início/Fim", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}

// Texto "Linha da rota" (ao lado do Switch)
internal val ComposableSingletonsBottomSheetContent2: @Composable (() -> Unit) = {
    Text("Linha da rota", fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurface)
}

// Ícone + texto "Inverter Rota"
internal val ComposableSingletonsBottomSheetContent3: @Composable (RowScope.() -> Unit) = {
    Icon(Icons.Default.SwapVert, null, modifier = Modifier.size(16.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Text("Inverter Rota", fontSize = 14.sp)
}

// Ícone + texto "GPS → Destino"
internal val ComposableSingletonsBottomSheetContent4: @Composable (RowScope.() -> Unit) = {
    Icon(Icons.Default.MyLocation, null, modifier = Modifier.size(16.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Text("GPS → Destino", fontSize = 14.sp)
}
