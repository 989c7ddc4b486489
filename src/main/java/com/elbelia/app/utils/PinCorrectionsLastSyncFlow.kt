/*
 * Exposes the pin-corrections last-sync string as a Flow; each collect collects the source through
 * PinCorrectionsLastSyncCollector.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PinCorrectionsLastSyncFlow(private val source: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(PinCorrectionsLastSyncCollector(collector))
    }
}
