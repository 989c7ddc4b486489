package com.elbelia.app.ui.viewmodels

import com.elbelia.app.database.UserDestination

// Aplica um destino salvo ao estado do mapa
internal inline fun RealMapViewModel.saveAsDestination(dest: UserDestination) { update { copy(searchText = dest.address, searchLat = dest.lat, searchLng = dest.lng, searchLabel = dest.label) } }
