/*
 * Supplies shared composable lambdas for a route-options panel: open and close menu icons, three
 * bold chip labels, section titles, and icon-plus-text contents for the optimize, reverse and GPS
 * buttons. Callers read a property of the object and invoke the lambda it holds. Some lambdas are
 * written inline; others point to the top-level vals at the end of the file. Lambdas with a
 * RowScope receiver fit only Row-scoped slots such as button content, while the others can be
 * placed anywhere. Every property is a var, so assigning a new lambda changes what every later
 * read returns.
 */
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
 * Properties are initialized when the object is first accessed, which also reads the top-level
 * vals they point to.
 */
internal object ComposableSingletonsBottomSheetContent {

    /**
     * Shares the 22.dp size and onSurfaceVariant tint of closeMenuIcon, so swapping one icon for
     * the other keeps the same footprint and colour.
     */
    internal var openMenuIcon: @Composable (() -> Unit) = OpenMenuIcon

    // Ícone Close (botão fechar)
    internal var closeMenuIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Default.Close,
            contentDescription = "Fechar Menu",
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    // Texto "Primeira"
    internal var firstChipLabel: @Composable (RowScope.() -> Unit) = {
        Text("Primeira", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    // Texto "Automática"
    internal var automaticChipLabel: @Composable (RowScope.() -> Unit) = {
        Text("Automática", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    // Texto "Última"
    internal var lastChipLabel: @Composable (RowScope.() -> Unit) = {
        Text("Última", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    // Ícone Speed + texto "Otimizar Rota" (botão otimizar rota)
    internal var optimizeRouteLabel: @Composable (RowScope.() -> Unit) = {
        Icon(Icons.Default.Speed, null, modifier = Modifier.size(18.dp), tint = Color.White)
        Spacer(modifier = Modifier.width(8.dp))
        Text("Otimizar Rota", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * At 18.sp it is larger than startEndTitle's 14.sp, so it reads as the heading above that
     * section.
     */
    internal var routeOptionsTitle: @Composable (() -> Unit) = RouteOptionsTitle

    internal var startEndTitle: @Composable (() -> Unit) = StartEndTitle

    /**
     * Same 18.dp icon, 8.dp gap and 15.sp white text as optimizeRouteLabel. The colour is fixed to
     * white rather than taken from the theme.
     */
    internal var optimizeWithStartEndLabel: @Composable (RowScope.() -> Unit) = OptimizeWithStartEndLabel

    /**
     * Takes no receiver, so it can be placed outside a Row, next to a Switch for example.
     */
    internal var routeLineLabel: @Composable (() -> Unit) = RouteLineLabel

    /**
     * The icon has no tint and the text no colour, so both take the surrounding content colour.
     * The same holds for gpsToDestLabel.
     */
    internal var reverseRouteLabel: @Composable (RowScope.() -> Unit) = ReverseRouteLabel

    /**
     * Uses the same 16.dp icon, 8.dp gap and 14.sp text as reverseRouteLabel, so both buttons line
     * up when placed together.
     */
    internal var gpsToDestLabel: @Composable (RowScope.() -> Unit) = GpsToDestLabel
}

// ── Targets of the properties above that are not written inline ───────────────

// Ícone Menu (botão abrir menu)
internal val OpenMenuIcon: @Composable (() -> Unit) = {
    Icon(
        Icons.Default.Menu,
        contentDescription = "Abrir Menu",
        modifier = Modifier.size(22.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

// Título "Opções da Rota"
internal val RouteOptionsTitle: @Composable (() -> Unit) = {
    Text("Opções da Rota", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
}

// Título "Início e Fim"
internal val StartEndTitle: @Composable (() -> Unit) = {
    Text("Início e Fim", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
}

// Ícone Flag + texto "Otimizar com Início/Fim" (branco)
internal val OptimizeWithStartEndLabel: @Composable (RowScope.() -> Unit) = {
    Icon(Icons.Default.Flag, null, modifier = Modifier.size(18.dp), tint = Color.White)
    Spacer(modifier = Modifier.width(8.dp))
    Text("Otimizar com Início/Fim", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}

// Texto "Linha da rota" (ao lado do Switch)
internal val RouteLineLabel: @Composable (() -> Unit) = {
    Text("Linha da rota", fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurface)
}

// Ícone + texto "Inverter Rota"
internal val ReverseRouteLabel: @Composable (RowScope.() -> Unit) = {
    Icon(Icons.Default.SwapVert, null, modifier = Modifier.size(16.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Text("Inverter Rota", fontSize = 14.sp)
}

// Ícone + texto "GPS → Destino"
internal val GpsToDestLabel: @Composable (RowScope.() -> Unit) = {
    Icon(Icons.Default.MyLocation, null, modifier = Modifier.size(16.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Text("GPS → Destino", fontSize = 14.sp)
}
