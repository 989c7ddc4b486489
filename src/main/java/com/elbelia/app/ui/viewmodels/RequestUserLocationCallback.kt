/*
 * Location callback that passes a fix to the view model as a LatLng; a null location is ignored
 * and no update is made.
 */
package com.elbelia.app.ui.viewmodels

import android.location.Location

import com.google.android.gms.maps.model.LatLng

internal class RequestUserLocationCallback(private val viewModel: RealMapViewModel) : (Location?) -> Unit {
    override fun invoke(location: Location?) {
        location?.let { loc ->
            viewModel.updateUserLocation(LatLng(loc.latitude, loc.longitude))
        }
    }
}
