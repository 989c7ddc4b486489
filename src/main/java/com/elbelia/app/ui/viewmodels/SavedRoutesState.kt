package com.elbelia.app.ui.viewmodels

import com.elbelia.app.database.Route

/** Aplica a lista de rotas salvas. */
internal fun savedRoutesState(routes: List<Route>): StateAction = {
    it.copy(savedRoutes = routes, settingsLoaded = true)
}
