/*
 * Stores the current payment id in the given MutablePreferences, replacing any earlier value.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.saveCurrentPaymentIdEdit(
    paymentId: String
) {
    this[TokenManager.CURRENT_PAYMENT_ID_KEY] = paymentId
}
