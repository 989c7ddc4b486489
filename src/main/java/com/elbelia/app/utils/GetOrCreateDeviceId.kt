/*
 * Writes the string held in the given reference into preferences as the device id.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.jvm.internal.Ref

private fun getOrCreateDeviceId(deviceId: Ref.ObjectRef<String>, prefs: MutablePreferences) {
    prefs[TokenManager.DEVICE_ID_KEY] = deviceId.element
}
