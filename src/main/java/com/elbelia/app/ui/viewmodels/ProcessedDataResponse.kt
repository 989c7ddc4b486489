/*
 * Holds one processed stop as Gson maps it from JSON, where keys such as "Destination Address"
 * contain spaces and differ from the Kotlin property names.
 */
package com.elbelia.app.ui.viewmodels

import com.google.gson.annotations.SerializedName

/**
 * Sequence, address, latitude and longitude have no defaults, while the four text fields default
 * to empty strings when built in Kotlin.
 */
data class ProcessedDataResponse(
    @SerializedName("Sequence") val sequence: String,
    @SerializedName("Destination Address") val destinationAddress: String,
    @SerializedName("Zipcode") val zipcode: String = "",
    @SerializedName("Complemento") val complemento: String = "",
    @SerializedName("Bairro") val bairro: String = "",
    @SerializedName("City") val city: String = "",
    @SerializedName("Latitude") val latitude: Double,
    @SerializedName("Longitude") val longitude: Double
)
