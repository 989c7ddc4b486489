/*
 * Consumes every marker click by returning true, so the map skips its default click handling.
 */
package com.elbelia.app.ui.screens

import com.google.android.gms.maps.model.Marker

internal object DefaultMarkerClick : (Marker) -> Boolean {
    override fun invoke(marker: Marker): Boolean = true
}
