/*
 * Persists start coordinates through databaseManager, then prints them to stdout.
 */
package com.elbelia.app.ui.viewmodels

suspend fun RealMapViewModel.saveStartLocation(lat: Double, lng: Double) {
    databaseManager.saveStartLocation(lat, lng)
    println("📍 Partida salva: ($lat, $lng)")
}
