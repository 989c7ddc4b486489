package com.elbelia.app.models

/**
 * One address search result (places autocomplete or Photon). lat/lon are the coordinates under
 * the names the address modals read.
 */
data class AddressSuggestion(
    val displayName: String,
    val fullAddress: String,
    val city: String? = null,
    val state: String? = null,
    val postcode: String? = null,
    val latitude: Double,
    val longitude: Double,
    val original: String = fullAddress
) {
    val lat: Double get() = latitude
    val lon: Double get() = longitude
}
