/*
 * Acts as the click handler for the sheet's picker button. With an active token it opens the
 * system picker for .xlsx spreadsheets; otherwise it leads to payment.
 */
package com.elbelia.app.ui.components

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.State
import com.elbelia.app.ui.viewmodels.HomeViewModel

class HomeSheetPickerAction(
    private val launcher: ActivityResultLauncher<String>,
    private val onDismiss: () -> Unit,
    private val onNavigateToPayment: () -> Unit,
    private val uiState: State<HomeViewModel.HomeUiState>
) : () -> Unit {

    override fun invoke() {
        // This is read at click time, not when the action was built, so the latest token state
        // decides the branch.
        val tokenInfo = uiState.value.tokenInfo
        if (tokenInfo?.hasActiveToken == true) {
            launcher.launch("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
        } else {
            onDismiss()
            onNavigateToPayment()
        }
    }
}
