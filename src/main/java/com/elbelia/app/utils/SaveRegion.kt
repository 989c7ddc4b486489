/*
 * Writes country, state and city in one preferences edit, so they are stored together.
 */
package com.elbelia.app.utils

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveRegion(country: String, state: String, city: String) {
    this[TokenManager.REGION_COUNTRY_KEY] = country
    this[TokenManager.REGION_STATE_KEY] = state
    this[TokenManager.REGION_CITY_KEY] = city
}
