package com.elbelia.app.ui.screens

import com.google.android.gms.maps.model.LatLng

/**
 * Camera-move callback that does nothing with the new location.
 */
internal object IgnoreCameraMove : (LatLng) -> Unit {
    override fun invoke(location: LatLng) = Unit
}
