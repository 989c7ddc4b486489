/*
 * Carries one stop's address and coordinates, which are required; the identifiers, the sequence
 * (held as text) and the extra address details are optional or have defaults.
 */
package com.elbelia.app.database

data class StopData(
    val id: String? = null,
    val stop_id: String = "",
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val sequence: String? = null,
    val zipcode: String? = null,
    val complement: String? = null,
    val neighborhood: String? = null
)
