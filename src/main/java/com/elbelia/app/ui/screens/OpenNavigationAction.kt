/*
 * Hands the selected stop to the Google Maps app as a driving navigation intent, and does nothing
 * when no stop is selected.
 */
package com.elbelia.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.State

import com.elbelia.app.ui.viewmodels.MapState

internal class OpenNavigationAction(
    private val state: State<MapState>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        val stop = state.value.selectedStop
        if (stop != null) {
            // The stop coordinates go straight into the URI as latitude,longitude, and mode=d asks
            // for driving.
            val gmmIntentUri = Uri.parse("google.navigation:q=${stop.latitude},${stop.longitude}&mode=d")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // Setting the package means only the Maps app can handle the intent, so no chooser is
            // shown.
            mapIntent.setPackage("com.google.android.apps.maps")
            context.startActivity(mapIntent)
        }
    }
}
