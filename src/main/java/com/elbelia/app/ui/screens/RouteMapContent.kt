/*
 * Draws the route screen's map layers from the observed MapState and NavigationState. While
 * navigation is active, a rotated car marker is drawn at the user location. The other layers are
 * numbered stop markers, a red destination flag, a two-tone planned route line and a two-tone live
 * route line. Stop bitmaps live in the shared markerCache, keyed by every attribute that changes
 * their look, so recompositions reuse them. SelectStopMarkerClick clears that cache when a stop is
 * selected.
 */
package com.elbelia.app.ui.screens

import android.content.Context
import android.graphics.Color as AndroidColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.GoogleMapComposable
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.Polyline
import com.elbelia.app.ui.theme.StatusOrangeDark
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.NavigationState
import com.elbelia.app.ui.viewmodels.RealMapViewModel
import com.elbelia.app.utils.MarkerFactory
import com.elbelia.app.utils.adjustOverlappingMarkers

class RouteMapContent(
    private val state: State<MapState>,
    private val userLocation: State<LatLng?>,
    private val context: Context,
    private val isDarkTheme: Boolean,
    private val markerCache: MutableMap<String, BitmapDescriptor>,
    private val viewModel: RealMapViewModel,
    private val navState: State<NavigationState>,
) {

    @Composable
    @GoogleMapComposable
    fun invoke() {
        if (state.value.navigationActive) {
            userLocation.value?.let { loc ->
                val rot = (state.value.lastKnownHeading / 5).toInt() * 5
                val icon = MarkerFactory.createCarMarker(context, rot.toFloat())
                // A centred anchor and flat=true make the car turn about its own position on the
                // map plane; zIndex 20 is the highest of these layers.
                Marker(
                    state = MarkerState(position = loc),
                    anchor = Offset(0.5f, 0.5f),
                    flat = true,
                    icon = icon,
                    zIndex = 20f,
                )
            }
        }

        // The car marker is drawn before this check, but returning here also skips the destination
        // flag and both polylines.
        if (!state.value.markersReady) return
        val stops = state.value.displayedStops

        // Numbering always follows the full adjusted list, even when only the navigation target is shown
        val adjusted = adjustOverlappingMarkers(stops)
        // In navigation mode only the stop whose id equals navigatingToStopId is drawn; an
        // unmatched or null id draws no stops.
        val adjustedStops = if (state.value.isNavigationMode) {
            adjusted.filter { it.id == state.value.navigatingToStopId }
        } else {
            adjusted
        }

        adjustedStops.forEach { stop ->
            val index = adjusted.indexOf(stop)
            val isFocused = stop.id == state.value.selectedStop?.id
            val isDone = stop.status == "delivered"
            val isCom = stop.is_commerce
            val isSkip = stop.status == "skipped"
            // The key joins every input of the icon, e.g. "3_true_false_false_false_true" for the
            // focused third stop in dark theme, so each distinct look gets its own cache entry.
            val key = "${index + 1}_${isFocused}_${isDone}_${isCom}_${isSkip}_${isDarkTheme}"
            val icon = markerCache.getOrPut(key) {
                MarkerFactory.createNumberedMarker(context, "${index + 1}", isFocused, isDone, isCom, isSkip, forceDark = isDarkTheme)
            }
            Marker(
                state = MarkerState(LatLng(stop.latitude, stop.longitude)),
                title = stop.address,
                snippet = stop.neighborhood,
                icon = icon,
                onClick = SelectStopMarkerClick(viewModel, stop, markerCache, state),
            )
        }

        // The flag needs a non-empty saved address and is hidden in navigation mode.
        if (state.value.savedDestAddress.isNotEmpty() && !state.value.isNavigationMode) {
            val destPos = LatLng(state.value.savedDestLat, state.value.savedDestLng)
            val flagIcon = MarkerFactory.createFlagMarker(AndroidColor.RED)
            Marker(
                state = MarkerState(position = destPos),
                title = "Destino",
                snippet = state.value.savedDestAddress,
                icon = flagIcon,
                onClick = DestinationMarkerClick,
            )
        }

        // The planned line needs at least two displayed stops; it prefers fullRoutePolyline,
        // otherwise it joins the stops in display order with straight segments.
        if (!state.value.isNavigationMode && state.value.showRouteLine && state.value.displayedStops.size > 1) {
            val points = if (state.value.fullRoutePolyline.isNotEmpty()) {
                state.value.fullRoutePolyline
            } else {
                state.value.displayedStops.map { LatLng(it.latitude, it.longitude) }
            }
            // A wide dark stroke under a narrower light one at a higher zIndex gives an outlined
            // line.
            Polyline(
                points = points,
                color = Color(0xFF3549B5),
                width = 6f,
                zIndex = 5f,
            )
            Polyline(
                points = points,
                color = Color(0xFF63B7CB),
                width = 3f,
                zIndex = 6f,
            )
        }

        // The live route shows only while navigation is active and its polyline has points; red 12
        // under orange 6 outlines it above the planned route.
        if (state.value.navigationActive && navState.value.userRoutePolyline.isNotEmpty()) {
            val pts = navState.value.userRoutePolyline
            Polyline(
                points = pts,
                color = Color(0xFFE53935),
                width = 12f,
                zIndex = 10f,
            )
            Polyline(
                points = pts,
                color = StatusOrangeDark,
                width = 6f,
                zIndex = 11f,
            )
        }

    }
}
