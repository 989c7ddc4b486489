/*
 * Lays out the stop's package sequence as wrapping bold text beside an edit icon, in a padded
 * full-width row. The text column takes all leftover width through weight(1f). A long sequence
 * therefore wraps instead of pushing the 18 dp icon off the row.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elbelia.app.utils.ScreenDimens

class SequenceEditContent(
    private val selectedStop: Stop,
    private val dimens: ScreenDimens
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Keyed on the sequence, so the formatted string is rebuilt only when the sequence
                // changes, not on every recomposition.
                val displaySequence = remember(selectedStop.sequence) {
                    // An empty sequence shows a placeholder. Otherwise a space is added after each
                    // ",," separator, turning "A,,B" into "A,, B" so that softWrap has break
                    // points between entries.
                    if (selectedStop.sequence.isEmpty()) "Sem sequ\u00eancia"
                    else selectedStop.sequence.replace(",,", ",, ")
                }
                Text(
                    text = displaySequence, color = MaterialTheme.colorScheme.onSurface,
                    fontSize = dimens.sequenceFontSize, fontWeight = FontWeight.Bold,
                    lineHeight = 24.sp, softWrap = true
                )
            }
            Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
}
