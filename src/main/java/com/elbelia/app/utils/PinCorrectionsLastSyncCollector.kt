/*
 * Reads the pin-corrections last-sync value from each Preferences snapshot and forwards it as a
 * String.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey

import kotlinx.coroutines.flow.FlowCollector

class PinCorrectionsLastSyncCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val key = stringPreferencesKey("pin_corrections_last_sync")
        // An absent key becomes an empty string, so downstream collectors never receive null.
        val lastSync = value[key] ?: ""
        collector.emit(lastSync)
    }
}
