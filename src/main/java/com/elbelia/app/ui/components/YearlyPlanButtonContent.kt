/*
 * Draws the inside of the yearly plan button: a star icon, a small gap, then a column with a fixed
 * title and a price line read from the billing state. Because it extends RowScope, it can only be
 * called inside a Row, such as a button's content lambda, which lays these three pieces out side
 * by side.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elbelia.app.utils.BillingState

// Conteúdo do botão plano anual
@Composable
internal fun RowScope.YearlyPlanButtonContent(billingState: BillingState) {
    // The null content description makes accessibility services skip the icon as decorative, since
    // the text beside it names the plan.
    Icon(
        Icons.Default.Star,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    // The 8 dp gap keeps the icon from touching the text column.
    Spacer(Modifier.width(8.dp))
    // The column puts the title above the price.
    Column {
        Text(
            text = "Plano Anual \uD83C\uDFF7\uFE0F Melhor valor",
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        // Preço da primeira fase da primeira oferta; valor fixo enquanto o produto não carregou
        Text(
            text = billingState.yearlyProduct
                ?.subscriptionOfferDetails
                ?.firstOrNull()
                ?.pricingPhases
                ?.pricingPhaseList
                ?.firstOrNull()
                ?.formattedPrice ?: "R\$ 110,00",
            fontSize = 12.sp,
            color = Color.White.copy(alpha = 0.85f)
        )
    }
}
