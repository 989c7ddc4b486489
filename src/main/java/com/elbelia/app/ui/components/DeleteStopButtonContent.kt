/*
 * Draws the content of the delete row: an error-tinted trash icon, an 8 dp gap and the label
 * "Excluir Parada". The error colour sets it apart from the primary-tinted add and edit rows.
 * Before drawing, it records whether scope changed and may skip the group. The font size comes
 * from the dimens given at construction.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import com.elbelia.app.utils.ScreenDimens

internal class DeleteStopButtonContent(
    private val dimens: ScreenDimens,
) {
    @Composable
    operator fun invoke(
        scope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        var changed1 = changed
        // With the bits masked by 14 clear, the composer is asked about scope, and 4 or 2 is or-ed
        // in. For example, changed = 0 with an unchanged scope yields changed1 = 2.
        if (changed and 14 == 0) {
            changed1 = changed1 or if (composer.changed(scope)) 4 else 2
        }
        // The group is skipped when changed1 and 91 equals 18 while the composer is skipping. With
        // changed1 = 2 the masked value is 2, so drawing goes ahead. The early return also
        // bypasses both trace calls, so they stay paired.
        if ((changed1 and 91) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-1329158212, changed1, -1, "com.elbelia.app.ui.components.BottomSheetContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BottomSheetContent.kt:596)")
        }
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.error,
        )
        Spacer(Modifier.width(8.dp))
        // The label fills the width left after the icon and spacer; weight needs RowScope, which
        // with(scope) supplies.
        Text(
            "Excluir Parada",
            with(scope) { Modifier.weight(1.0f) },
            color = MaterialTheme.colorScheme.error,
            fontSize = dimens.bodyFontSize,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
