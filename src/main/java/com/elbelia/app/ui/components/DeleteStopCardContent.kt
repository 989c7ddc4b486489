/*
 * Shows one stop's address in bold and, below it, its complement in smaller muted text, stacked in
 * a padded column. The class holds the stop and is called like a function with the card's
 * ColumnScope, which the body does not use.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Card body of the delete-stop dialog: the stop's address and, if present, its complement.
internal class DeleteStopCardContent(
    private val stop: Stop
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                stop.address, fontWeight = FontWeight.Bold, fontSize = 14.sp
            )
            // An empty complement emits no second Text, so a stop without one shows a single line.
            if (stop.complement.isNotEmpty()) {
                Text(
                    stop.complement, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
