/*
 * Maps each Preferences snapshot to a Boolean for the wrapped collector: true only when the
 * use-miles key holds true, so missing reads as false.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class UseMilesCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[TokenManager.USE_MILES_KEY] == true)
    }
}
