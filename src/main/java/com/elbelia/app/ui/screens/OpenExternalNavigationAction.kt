package com.elbelia.app.ui.screens

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

class OpenExternalNavigationAction(
    private val context: Context,
) : (Double, Double) -> Unit {
    override fun invoke(
        latitude: Double,
        longitude: Double,
    ) {
        val uri = Uri.parse("google.navigation:q=$latitude,$longitude&mode=d")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // With the package fixed, startActivity throws ActivityNotFoundException if that app is
        // missing; then any maps app may answer, and with none a message is shown.
        intent.setPackage("com.google.android.apps.maps")
        startMapsIntent(context, intent)
    }
}

internal fun startMapsIntent(context: Context, intent: Intent) {
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        try {
            context.startActivity(Intent(intent).setPackage(null))
        } catch (e2: ActivityNotFoundException) {
            android.widget.Toast.makeText(context, "Nenhum app de mapas encontrado", android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}
