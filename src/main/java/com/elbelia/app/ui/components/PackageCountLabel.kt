/*
 * Renders a package count as one bold, primary-coloured line whose size follows the screen's body
 * font.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elbelia.app.utils.ScreenDimens

internal class PackageCountLabel(
    private val pacoteCount: Int,
    private val dimens: ScreenDimens
) {
    /**
     * Recomputed from the constructor values on each call. The font is the body size plus 2, so a
     * 14sp body gives 16sp.
     */
    @Composable
    operator fun invoke() {
        // "s" is added for every count except 1: 0 gives "0 pacotes", 1 gives "1 pacote", 3 gives
        // "3 pacotes".
        Text(
            text = "$pacoteCount pacote${if (pacoteCount != 1) "s" else ""}",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = (dimens.bodyFontSize.value + 2f).sp,
            fontWeight = FontWeight.Bold
        )
    }
}
