package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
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
