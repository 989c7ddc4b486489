package com.elbelia.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

class OpenExternalNavigationAction(
    private val context: Context,
) : Function2<Double, Double, Unit> {
    override fun invoke(
        latitude: Double,
        longitude: Double,
    ) {
        val uri = Uri.parse("google.navigation:q=$latitude,$longitude&mode=d")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // With the package fixed, startActivity throws ActivityNotFoundException if that app is
        // missing.
        intent.setPackage("com.google.android.apps.maps")
        context.startActivity(intent)
    }
}
