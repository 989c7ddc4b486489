/*
 * Writes user details into a preferences edit, and email and name are always written.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveUserInfo(
    email: String,
    name: String,
    phone: String?,
    userId: String?,
    deviceId: String?
) {
    this[TokenManager.USER_EMAIL_KEY] = email
    this[TokenManager.USER_NAME_KEY] = name
    // A null phone, userId or deviceId skips its write, keeping any stored value rather than
    // clearing it.
    phone?.let { this[TokenManager.USER_PHONE_KEY] = it }
    userId?.let { this[TokenManager.USER_ID_KEY] = it }
    deviceId?.let { this[TokenManager.DEVICE_ID_KEY] = it }
}
