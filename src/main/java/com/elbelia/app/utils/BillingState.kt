package com.elbelia.app.utils

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/**
 * Estado geral da Billing para a UI.
 */
data class BillingState(
    val isConnected: Boolean = false,
    val monthlyProduct: ProductDetails? = null,
    val yearlyProduct: ProductDetails? = null,
    val activePurchase: Purchase? = null,
    val hasPendingPurchase: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val successMessage: String? = null,
)
