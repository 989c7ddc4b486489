package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import l2.m0_2

suspend fun RealMapViewModel.syncLatestRouteFromServerDest1(): List<Stop> = withContext(Dispatchers.IO) {
    // The database read runs on Dispatchers.IO, off the caller's thread.
    m0_2.B(databaseManager.loadDestinations())
}
