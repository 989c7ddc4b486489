/*
 * Draws the header row for the address options: a location icon, an 8 dp gap, the label "Opções de
 * Endereço" filling the free width, and a trailing chevron. The chevron reads the shared
 * showAddressOptions state, so writes made by AddressOptionsToggle or the stop actions change
 * which chevron is shown. Colours all use onSurface. The dimens and the state holder are fixed at
 * construction.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import com.elbelia.app.utils.ScreenDimens

internal class AddressOptionsRowContent(
    private val dimens: ScreenDimens,
    private val showAddressOptions: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        var changed1 = changed
        // If the caller's flags leave the bits masked by 14 clear, the composer is asked whether
        // scope changed, and 4 (changed) or 2 (same) is or-ed in. For example, changed = 16 with
        // the same scope gives changed1 = 18.
        if (changed and 14 == 0) {
            changed1 = changed1 or if (composer.changed(scope)) 4 else 2
        }
        // The group is skipped only when changed1 and 91 equals 18 and the composer is skipping.
        // With changed1 = 18 that holds, and nothing below runs, including the trace calls. Note
        // that this test looks only at the flags, not at showAddressOptions.
        if ((changed1 and 91) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-19714583, changed1, -1, "com.elbelia.app.ui.components.BottomSheetContent.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BottomSheetContent.kt:568)")
        }
        Icon(
            imageVector = Icons.Default.LocationOn,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurface,
        )
        Spacer(Modifier.width(8.dp))
        // Weight 1 through the RowScope pushes the chevron to the row's end, since the label takes
        // all the width the two icons leave.
        Text(
            "Opções de Endereço",
            with(scope) { Modifier.weight(1.0f) },
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = dimens.bodyFontSize,
        )
        Icon(
            imageVector = if (isAddressOptionsVisible(showAddressOptions)) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurface,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
