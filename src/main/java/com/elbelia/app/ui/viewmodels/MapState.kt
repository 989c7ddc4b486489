/*
 * Holds the whole map screen as one immutable value, with a function type for changes that turn
 * one state into the next, and a helper that keeps the two route-line fields in step after such a
 * change. The state is never changed in place: each change builds a new instance with copy(). The
 * helper then compares that result with the state it came from. It copies whichever route-line
 * list was replaced into the other field, so the map sees the same line whichever field a change
 * wrote.
 */
package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.components.Stop

/** A state change: takes the current MapState and returns the next one (what update(...) applies). */
typealias StateAction = (MapState) -> MapState

/**
 * Every property is a val with a default, so MapState() is a valid starting state and each change
 * passes through copy(). Some defaults differ from false, zero or empty and shape the first
 * screen: loading, selectingStartPoint, showRouteLine and showRoute start true, and navType and
 * navigationType start as "internal". Several fields name the same idea under different names,
 * such as navType and navigationType or darkMapEnabled and darkMap. In this file only
 * routePolyline and fullRoutePolyline are tied together; every other pair must be set on its own.
 * Equality is the data-class kind, so lists compare by content.
 */
data class MapState(
    val allStops: List<Stop> = emptyList(),
    val displayedStops: List<Stop> = emptyList(),
    val isOptimized: Boolean = false,
    val markersReady: Boolean = false,
    val loading: Boolean = true,
    val currentRouteId: String = "",
    val showUndoSkipDialog: Boolean = false,
    val selectedStop: Stop? = null,
    val startPointId: String? = null,
    val endPointId: String? = null,
    val selectingStartPoint: Boolean = true,

    // Navigation State
    val navigationActive: Boolean = false,
    val navigatingToStopId: String? = null,
    val isNavigationMode: Boolean = false,
    val isOffRoute: Boolean = false,
    val routeRecalculating: Boolean = false,
    val lastKnownHeading: Float = 0f,
    // Endereço salvo para navegação por endereço
    val savedDestAddress: String = "",
    val savedDestLat: Double = 0.0,
    val savedDestLng: Double = 0.0,
    val savedDestLabel: String = "",
    // Rota do usuário até a parada
    val userRoutePolyline: List<LatLng> = emptyList(),
    // Rota completa calculada (todas as paradas)
    val fullRoutePolyline: List<LatLng> = emptyList(),
    val isLoadingRoute: Boolean = false,
    val showRouteLine: Boolean = true,

    val isOptimizing: Boolean = false,
    val autoLineDrawn: Boolean = false,

    val isAddingStop: Boolean = false,
    val newStopAddress: String = "Movendo mapa...",
    val newStopLatLng: LatLng? = null,

    val isEditingMode: Boolean = false,
    val editingStopId: String? = null,

    // Modals visibility
    val showListModal: Boolean = false,
    val showEditAddressModal: Boolean = false,
    val showAddAddressModal: Boolean = false,
    val showUndoConfirmDialog: Boolean = false,
    val showDeleteConfirmDialog: Boolean = false,
    val showStartEndSelector: Boolean = false,
    val showStartEndSubmenu: Boolean = false,

    // Settings
    val navType: String = "internal",
    val darkMapEnabled: Boolean = false,
    val useMiles: Boolean = false,
    val currentSpeedKmh: Float = 0f,
    val navigationRouteTotalM: Float = 0f,
    val totalDailyMeters: Float = 0f,

    // Navigation Prompts
    val showNavChoiceDialog: Boolean = false,
    val showSaveRouteDialog: Boolean = false,
    val pendingRouteName: String = "",
    val pendingStopsData: List<Any> = emptyList(),

    val savedRoutesList: List<Any> = emptyList(),
    val showSavedRoutesSheet: Boolean = false,

    // Navigation camera and manual navigation
    val navTilt: Float = 0f,
    val navZoom: Float = 0f,
    val mapTilt: Float = 0f,
    val isManualNavigation: Boolean = false,
    val manualNavTitle: String = "",
    val destinationLatLng: LatLng? = null,
    val isFollowingUser: Boolean = false,
    val triggerIntentNavigation: Boolean = false,
    val pendingNavStopId: String? = null,
    val isFirstLocationUpdate: Boolean = false,
    val isRouteFinished: Boolean = false,
    val distanceKm: Double = 0.0,
    val durationMin: Double = 0.0,
    val latestStepInstruction: String = "",
    val latestStepDistance: String = "",
    val latestManeuver: String = "",

    // Route
    val viewedStopIds: Set<String> = emptySet(),
    val currentRouteOriginalId: String? = null,
    val currentRouteName: String = "",
    val mapLoadTick: Int = 0,
    val hasPendingChanges: Boolean = false,
    val hasRoutePolyline: Boolean = false,
    val polylineFromCache: Boolean = false,
    val clearRouteLine: Boolean = false,
    val settingsLoaded: Boolean = false,
    val isRouteImported: Boolean = false,
    val optimizedOrder: List<String>? = null,
    val optimizationSummary: String? = null,
    val stopAddressEdited: Boolean = false,
    val justCompletedDelivery: Boolean = false,
    val justSkippedStop: Boolean = false,

    // Start / end selection
    val skipEnd: Boolean = false,
    val selectingEndPoint: Boolean = false,
    val isStartIntent: Boolean = false,
    val isEndIntent: Boolean = false,
    val startEndSelectorActive: Boolean = false,
    val isSelectingDestinations: Boolean = false,

    // Saved routes list
    val isLoadingRoutes: Boolean = false,
    val renamingRouteId: String? = null,
    val filteredRoutesList: List<Any> = emptyList(),

    // Destination
    val username: String? = null,
    val showDestButton: Boolean = false,
    val lastDestinationAddress: String = "",
    val lastDestinationLat: Double = 0.0,
    val lastDestinationLng: Double = 0.0,
    val searchText: String = "",
    val searchLat: Double = 0.0,
    val searchLng: Double = 0.0,
    val searchLabel: String = "",
    val showGpsToDestLine: Boolean = false,
    val gpsToDestLinePolyline: List<LatLng> = emptyList(),

    // Nav choice dialog
    val isRouteNavTypeRadioSelected: Boolean = false,
    val isNavTypeSelectionCompleted: Boolean = false,
    val onOrganizeRouteClickedCounter: Int = 0,

    // New stop dialog
    val showNewStopDialog: Boolean = false,
    val newStopInput: String = "",
    val pendingNewStop: Stop? = null,
    val showNewStopCameraConfirm: Boolean = false,
    val pendingNewStopLocation: LatLng? = null,
    val showPolygonDialog: Boolean = false,
    val pendingPolygonPoints: List<LatLng> = emptyList(),

    // The route line as RealMapViewModel writes it; update() keeps it equal to fullRoutePolyline.
    val routePolyline: List<LatLng> = emptyList(),
    // Progress of an operation (optimize, saved route); `loading` is the first load.
    val isLoading: Boolean = false,
    val navBearing: Float = 0f,
    val mapBearing: Float = 0f,
    val navRouteCoords: List<LatLng> = emptyList(),
    val showAddressModal: Boolean = false,
    val navChoiceType: String = "",
    val savedDestInput: String = "",

    // Names the older reducer/helper files use
    val activeRouteId: String = "",
    val activeStop: Stop? = null,
    val baseStops: List<Stop> = emptyList(),
    val cameraHeading: Float = 0f,
    val currentDestination: Stop? = null,
    val currentDestinationStops: List<Stop> = emptyList(),
    val currentRoutePolyline: List<LatLng> = emptyList(),
    val currentStops: List<Stop> = emptyList(),
    val dailyGoalMeters: Float = 0f,
    val darkMap: Boolean = false,
    val displayedRoutePolyline: List<LatLng> = emptyList(),
    val startLocation: LatLng? = null,
    val endLocation: LatLng? = null,
    val hasUnsavedRouteChanges: Boolean = false,
    val heading: Float = 0f,
    val isCalculatingRoute: Boolean = false,
    val isEditingStop: Boolean = false,
    val isEditingStopId: String? = null,
    val isNavigating: Boolean = false,
    val isRouteLoading: Boolean = false,
    val isRouteReady: Boolean = false,
    val isSelectingEndPoint: Boolean = false,
    val navigatingDistance: Float = 0f,
    val navigatingPolyline: List<LatLng> = emptyList(),
    val navigationType: String = "internal",
    val newStopPosition: LatLng? = null,
    val nextDestination: Stop? = null,
    val nextStopId: String? = null,
    val optimizedRoute: List<Stop> = emptyList(),
    val optimizedRoutePoints: List<LatLng> = emptyList(),
    val optimizedStops: List<Stop> = emptyList(),
    val organizedRoute: List<Stop> = emptyList(),
    val pendingAddress: String = "",
    val pendingLocation: LatLng? = null,
    val pendingNavStopType: String = "",
    val polyline: List<LatLng> = emptyList(),
    val polylinePoints: List<LatLng> = emptyList(),
    val reverseGeocodingResult: String = "",
    val route: List<Stop> = emptyList(),
    val routeId: String = "",
    val routePoints: List<LatLng> = emptyList(),
    val savedDestName: String = "",
    val savedDestinationAddress: String? = null,
    val savedDestinationLabel: String? = null,
    val savedDestinationLat: Double = 0.0,
    val savedDestinationLng: Double = 0.0,
    val savedRoutes: List<Any> = emptyList(),
    val selectedStartEndStop: Stop? = null,
    val selectedEndStop: Stop? = null,
    val showDeleteConfirmation: Boolean = false,
    val showDeleteDialog: Boolean = false,
    val showNavTypeChoiceDialog: Boolean = false,
    val showRoute: Boolean = true,
    val showStartEndDialog: Boolean = false,
    val showUndoDeliveryConfirm: Boolean = false,
    val showUndoSkipConfirm: Boolean = false,
    val stops: List<Stop> = emptyList(),

    val userLockedZoom: Float? = null
)

/**
 * routePolyline (written by RealMapViewModel) and fullRoutePolyline (written by the reverse and
 * restore helpers, read by the map and the push) are one route line: whichever a change set is
 * copied to the other.
 */
internal fun MapState.withRouteLineJoined(before: MapState): MapState = when {
    // The check uses reference identity, not equals. A copy() that leaves routePolyline alone
    // keeps the same list object, so only an actual reassignment lands here. A new list with equal
    // contents still counts as a change, which only repeats an identical copy. For example, if
    // before holds L0 in both fields and the change sets routePolyline to L1, the result gets
    // fullRoutePolyline = L1. This branch is checked first, so if a change replaces both fields,
    // routePolyline wins and the new fullRoutePolyline is dropped.
    routePolyline !== before.routePolyline -> copy(fullRoutePolyline = routePolyline)
    // This is reached only when routePolyline is still the same object as in before. For example,
    // if a helper sets fullRoutePolyline to L2 while routePolyline stays L0, the result holds L2
    // in both fields. If neither list object was replaced, the else branch returns the receiver
    // itself with no new copy. That is only correct when before is the exact state the receiver
    // was derived from; any other state makes the identity checks meaningless.
    fullRoutePolyline !== before.fullRoutePolyline -> copy(routePolyline = fullRoutePolyline)
    else -> this
}
