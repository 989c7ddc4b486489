package com.elbelia.app.ui.screens

import com.google.android.gms.maps.model.LatLng

/**
 * Map-click callback that does nothing with the clicked location.
 */
internal object IgnoreMapClick : (LatLng) -> Unit {
    override fun invoke(location: LatLng) = Unit
}
