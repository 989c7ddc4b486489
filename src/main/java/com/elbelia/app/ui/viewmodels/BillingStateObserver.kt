package com.elbelia.app.ui.viewmodels

import com.elbelia.app.utils.BillingManager

/**
 * Observa o estado do BillingManager e recarrega o token após uma compra bem-sucedida.
 */
internal class BillingStateObserver(
    private val billingManager: BillingManager,
    private val vm: HomeViewModel
) {
    suspend fun run() {
        // Every emitted state is mirrored before the success check.
        billingManager.state.collect { state ->
            vm._billingState.value = state

            // Each emission carrying a success message reloads token info, even a repeated one.
            if (state.successMessage != null) {
                println("✅ Billing sucesso — recarregando token...")
                vm.loadTokenInfo()
            }
        }
    }
}
