package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng

// Usa a localização atual como destino no estado do mapa
internal inline fun RealMapViewModel.saveAsCurrentLocation(latLng: LatLng, address: String) { update { copy(searchText = address, searchLat = latLng.latitude, searchLng = latLng.longitude, searchLabel = "Minha localização") } }
