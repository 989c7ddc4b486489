/*
 * Holds one stop of a route as an immutable value with defaults, and derives its status flags and
 * a Location from its own fields.
 */
package com.elbelia.app.models

data class Stop(
    val id: Int = 0,
    val stop_id: String = "",
    val optimized_order: Int? = null,
    val routeId: Int = 0,
    val stopNumber: Int = 0,
    val sequence: String? = null,
    val zipcode: String? = null,
    val address: String = "",
    val complement: String? = null,
    val neighborhood: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val status: String = "pending",
    val deliveredAt: String? = null,
    val isCommerce: Boolean = false,
    val optimizedOrder: Int? = null,
    val color: String? = null
) {
    /**
     * Status is compared exactly, so any value other than these two leaves both flags false.
     */
    val isDelivered: Boolean get() = status == "delivered"
    val isPending: Boolean get() = status == "pending"
    fun toLocation(): Location = Location(latitude = latitude, longitude = longitude, address = address)
}
