/*
 * Renders the token and subscription card of the home sheet. The public HomeSheetTokenCard reads
 * tokenInfo from the State and draws nothing when it is null. Otherwise it draws a full-width
 * Card, light green when the token is active and light red when not. Inside, the private class of
 * the same name shows the daily-use count on the left and the subscription status plus expiry date
 * on the right. formatExpiresAt turns a date-time string into a day/month/year line.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elbelia.app.utils.TokenInfo
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.State
import com.elbelia.app.ui.viewmodels.HomeViewModel

/**
 * Holds a TokenInfo that is never null, because the public function checks for null before
 * building it.
 */
private class HomeSheetTokenCard(
    private val token: TokenInfo
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Coluna esquerda: Limite de usos
            Column {
                Text(
                    text = "Usos Diários",
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // The text turns green only while more than one use remains: 2 gives green, while
                // 1 or 0 gives red.
                Text(
                    text = "6  |  Restantes: ${token.usesRemaining}",
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    color = if (token.usesRemaining > 1) Color(0xFF4CAF50) else Color(0xFFC62828)

                )
            }

            // Coluna direita: Validade do token
            Column(horizontalAlignment = Alignment.End) {
                // hasActiveToken drives both this label and its color, and also the card
                // background chosen in the outer function.
                Text(
                    text = if (token.hasActiveToken) "Assinatura Válida ✅" else "Assinatura Inativa ❌",
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    color = if (token.hasActiveToken) Color(0xFF4CAF50) else Color(0xFFC62828)

                    ,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
                Text(
                    text = formatExpiresAt(token.expiresAt),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}

@Composable
fun HomeSheetTokenCard(item: LazyItemScope,  uiState: State<HomeViewModel.HomeUiState>) {
    // Reading .value here subscribes this composable to the State, so a token change recomposes
    // the card.
    val tokenInfo = uiState.value.tokenInfo

    if (tokenInfo != null) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = if (tokenInfo.hasActiveToken)
                    androidx.compose.ui.graphics.Color(0xFFE8F5E9)
                else
                    androidx.compose.ui.graphics.Color(0xFFFFEBEE)
            )
        ) {
            HomeSheetTokenCardDetails(tokenInfo)
        }
    }
}

// The card's inner part (the class above), drawn in the Card's column.
@Composable
private fun ColumnScope.HomeSheetTokenCardDetails(token: TokenInfo) = HomeSheetTokenCard(token)(this)

// "2026-12-31T23:59:59" -> "Expira em: 31/12/2026"; an empty date gives an empty line.
internal fun formatExpiresAt(expiresAt: String): String {
    // Cuts at the first "T" or space, so "2026-12-31 08:00" also yields "2026-12-31", and a bare
    // date passes through unchanged.
    val date = expiresAt.substringBefore("T").substringBefore(" ")
    if (date.isEmpty()) return ""
    val parts = date.split("-")
    // Only a date that splits into exactly three dash-separated parts is reordered. Anything else,
    // such as "12/2026", appears as is after the prefix.
    return if (parts.size == 3) "Expira em: ${parts[2]}/${parts[1]}/${parts[0]}" else "Expira em: $date"
}
