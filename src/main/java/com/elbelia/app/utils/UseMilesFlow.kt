/*
 * Turns a Preferences flow into a Boolean flow; every collect call collects the source, routing
 * each snapshot through UseMilesCollector.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UseMilesFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(UseMilesCollector(collector))
    }
}
