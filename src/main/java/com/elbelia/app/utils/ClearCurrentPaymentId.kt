/*
 * Drops the current payment id and its pix code together in one edit.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences

private fun clearCurrentPaymentId(prefs: MutablePreferences) {
    prefs.remove(TokenManager.CURRENT_PAYMENT_ID_KEY)
    prefs.remove(TokenManager.CURRENT_PIX_CODE_KEY)
}
