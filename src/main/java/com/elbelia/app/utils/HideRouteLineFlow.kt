package com.elbelia.app.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private fun hideRouteLineFlow(source: Flow<Preferences>) = source.map {
    // Only a stored true hides the line; a missing key shows it.
    it[TokenManager.HIDE_ROUTE_KEY] == true
}
