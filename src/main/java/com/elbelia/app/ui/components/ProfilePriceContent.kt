/*
 * Fills a row with a star icon beside a monthly plan label and price taken from the monthly
 * product in BillingState. The price comes from the first pricing phase of the first subscription
 * offer.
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

@Composable
fun RowScope.ProfilePriceContent(billingState: BillingState) {
    // With a null content description, screen readers skip the icon.
    Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Column {
        // A null at any step of the chain below, or an empty offer or phase list, gives the fixed
        // price.
        Text("Plano Mensal", fontSize = 14.sp, fontWeight = FontWeight.Bold)
        // Falls back to a fixed price while the product details are not loaded
        val price = billingState.monthlyProduct?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice ?: "R$ 9,90"
        Text(price, color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp)
    }
}
