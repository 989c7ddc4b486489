package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import l2.m0_2

suspend fun RealMapViewModel.syncLatestRouteFromServerDest2(): List<Stop> = withContext(Dispatchers.IO) {
    // Same load as syncLatestRouteFromServerDest1, also moved onto Dispatchers.IO.
    m0_2.B(databaseManager.loadDestinations())
}
