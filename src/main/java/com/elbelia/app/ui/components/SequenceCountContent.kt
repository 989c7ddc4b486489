/*
 * Shows a bold package count for the stop, in the theme's primary color and the screen-dependent
 * sequence font size.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elbelia.app.utils.ScreenDimens

class SequenceCountContent(
    private val selectedStop: Stop,
    private val dimens: ScreenDimens
) {
    @Composable
    operator fun invoke() {
        // Counts the non-empty pieces between ",," separators. For example, "A,,B,," splits into
        // A, B and an empty tail, giving "2 pacotes". An empty sequence gives 0.
        Text(
            text = "${selectedStop.sequence.split(",,").count { it.isNotEmpty() }} pacotes",
            modifier = Modifier.padding(4.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = dimens.sequenceFontSize,
            fontWeight = FontWeight.Bold
        )
    }
}
