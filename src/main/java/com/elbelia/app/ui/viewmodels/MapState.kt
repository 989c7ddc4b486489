package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.components.Stop

/** A state change: takes the current MapState and returns the next one (what update(...) applies). */
typealias StateAction = (MapState) -> MapState

/**
 * Immutable snapshot of the map screen; change it with copy() so the rest keeps its values. Every
 * field has a default, so MapState() is the starting state: loading is true, there are no stops,
 * and selectingStartPoint is true. Being a data class, two states holding equal values compare
 * equal. pendingStopsData and savedRoutesList are List<Any>, so readers must cast their items.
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

    val userLockedZoom: Float? = null,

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
    val pendingPolygonPoints: List<LatLng> = emptyList()
)
