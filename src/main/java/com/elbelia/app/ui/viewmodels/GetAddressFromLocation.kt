package com.elbelia.app.ui.viewmodels

import android.location.Geocoder

import java.util.Locale

// --------------------------------------------------------------------------------
// FUNÇÃO UTILITÁRIA p/ GEOCODING REVERSO (Coordenada → Endereço)
// --------------------------------------------------------------------------------
// Dada uma coordenada geográfica, retorna um endereço legível para o usuário
private suspend fun getAddressFromLocation(context: android.content.Context, lat: Double, lng: Double): String {
    // Any exception returns the raw coordinates to four decimals, for example "Lat: -23.5505, Lng:
    // -46.6333".
    return try {
        val geocoder = Geocoder(context, Locale.getDefault()) // Usa o idioma padrão do dispositivo
        // Asks for at most one result. A null or empty list gives "Endereço não encontrado".
        val addresses = geocoder.getFromLocation(lat, lng, 1) // Pede 1 endereço mais próximo

        if (!addresses.isNullOrEmpty()) {
            val address = addresses[0]
            val street = address.thoroughfare ?: "Rua desconhecida"
            val number = address.subThoroughfare ?: "S/N"
            // Falls back from subLocality to locality. If both are missing, the " - neighborhood"
            // suffix is dropped, giving for example "Rua X, S/N".
            val neighborhood = address.subLocality ?: address.locality ?: ""
            "$street, $number${if (neighborhood.isNotEmpty()) " - $neighborhood" else ""}"
        } else {
            "Endereço não encontrado"
        }
    } catch (e: Exception) {
        // Se falhar (ex: sem internet), usa as coordenadas como fallback
        "Lat: ${"%.4f".format(lat)}, Lng: ${"%.4f".format(lng)}"
    }
}
