/*
 * Main map screen. It connects RealMapViewModel and NavigationViewModel to a Google map showing
 * the route, plus a floating pin for placing stops and the map buttons. It adds a bottom sheet in
 * portrait or a side panel in landscape, along with the dialogs and sheets that the view model's
 * flags switch on. State flows from the view models' StateFlows, collected as State, into the
 * composables, and user actions go back through action objects and suspend lambdas. Camera moves
 * arrive as view model commands collected once, or come from local handlers run in a supervised
 * scope that only logs failures. Startup loads the route once per screen and requests location
 * permission.
 */
package com.elbelia.app.ui.screens

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SheetValue
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elbelia.app.ui.components.AddAddressModal
import com.elbelia.app.ui.components.BottomSheetContent
import com.elbelia.app.ui.components.DeleteStopDialog
import com.elbelia.app.ui.components.EditAddressModal
import com.elbelia.app.ui.components.GearMenuButton
import com.elbelia.app.ui.components.HomeSheetContent
import com.elbelia.app.ui.components.NavigationBottomSheet
import com.elbelia.app.ui.components.ProfileSheetContent
import com.elbelia.app.ui.components.RenameRouteDialog
import com.elbelia.app.ui.components.SavedRoutesSheetContent
import com.elbelia.app.ui.components.SidePanelContent
import com.elbelia.app.ui.components.Stop
import com.elbelia.app.ui.components.StopListDialog
import com.elbelia.app.ui.components.UndoDeliveryConfirmDialog
import com.elbelia.app.ui.components.UndoSkipConfirmDialog
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.NavigationViewModel
import com.elbelia.app.ui.viewmodels.RealMapViewModel
import com.elbelia.app.ui.viewmodels.SharedDataViewModel
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraMoveStartedReason
import com.google.maps.android.compose.ComposeMapColorScheme
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.rememberCameraPositionState
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

// Centre of Brazil, shown until the route or the user's position moves the camera.
private val DEFAULT_CAMERA_TARGET = LatLng(-14.235, -51.9253)

/**
 * The main screen (route "main"): the map with the route, the stop sheet (portrait) or side panel
 * (landscape), the navigation overlay, the gear menu, the sheets and the dialogs. State lives in
 * RealMapViewModel (route, stops, dialogs' flags) and NavigationViewModel (turn-by-turn).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RealMapScreen(
    onNavigateToRouteName: (List<List<String>>) -> Unit,
    onLogout: () -> Unit,
    sharedDataViewModel: SharedDataViewModel,
    isDarkTheme: Boolean,
    onToggleDarkMode: () -> Unit,
    onNavigateToDataTable: (List<List<String>>) -> Unit = {}
) {
    // The view models come from viewModel(), so they survive a rotation while the remembered UI
    // flags below are rebuilt.
    val context = LocalContext.current
    val viewModel: RealMapViewModel = viewModel()
    val navViewModel: NavigationViewModel = viewModel()
    // The view model flows are kept as State objects, not plain values. Lambdas and action objects
    // that read .value later therefore see the current value rather than the one from when they
    // were built.
    val state = viewModel.state.collectAsState()
    val userLocation = viewModel.userLocation.collectAsState()
    val navState = navViewModel.state.collectAsState()
    // Coroutines launched on this scope are cancelled when the screen leaves the composition.
    val scope = rememberCoroutineScope()
    // Camera moves need the map renderer; where it is not ready the failure is only logged, as
    // CameraCommandCollector does. The SupervisorJob keeps a failed move in its own coroutine, so it
    // reaches the handler instead of cancelling the composition's effects.
    val cameraScope = remember(scope) {
        // The SupervisorJob's parent is the composition scope's Job, so leaving the screen still
        // cancels any camera move in progress. A failure in one move, however, only reaches the
        // handler.
        CoroutineScope(scope.coroutineContext + SupervisorJob(scope.coroutineContext[Job]) +
            CoroutineExceptionHandler { _, e -> println("⚠️ Erro ao mover câmera: ${e.message}") })
    }
    // Orientation is read on each configuration change. It chooses between the side panel layout
    // and the bottom sheet layout below.
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The camera starts at zoom 4 on DEFAULT_CAMERA_TARGET. The stops effect below compares the
    // camera target with that exact value to tell whether anything has moved the camera yet.
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(DEFAULT_CAMERA_TARGET, 4f)
    }
    // Marker icons keyed by string, kept across recompositions. It is cleared whenever a stop is
    // picked through selectFromList and is passed to RouteMapContent.
    val markerCache = remember { mutableMapOf<String, BitmapDescriptor>() }
    // This turns true only on a drag gesture. Recenter and the start of navigation set it back to
    // false. It is shared with CameraCommandCollector and the navigation overlay.
    val userMovedMap = remember { mutableStateOf(false) }
    // These sheet and dialog flags live in the screen, not in MapState, so only this composable
    // changes them.
    val showHomeSheet = remember { mutableStateOf(false) }
    val showProfileSheet = remember { mutableStateOf(false) }
    val showDestinationDialog = remember { mutableStateOf(false) }
    val showDestinationSearch = remember { mutableStateOf(false) }

    // The private preferences file holds the two seen markers used below, the last version whose
    // news was closed and whether the navigation notice was closed.
    val prefs = remember { context.getSharedPreferences("mb_prefs", Context.MODE_PRIVATE) }
    // A missing package or a null versionName gives an empty string, so appVersion is never null
    // when compared or stored.
    val appVersion = remember {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
            .getOrNull().orEmpty()
    }
    // What's new: once per app version. Navigation disclaimer: the first time in-app navigation runs.
    val showWhatsNewDialog = remember { mutableStateOf(prefs.getString("whats_new_seen_version", null) != appVersion) }
    // This starts false and is turned on by the navigationActive effect below.
    val showNavDisclaimerDialog = remember { mutableStateOf(false) }

    // The permission is checked once, when the screen is first composed. After that, only the
    // launcher callback below changes the flag.
    val hasLocationPermission = remember { mutableStateOf(hasLocationPermission(context)) }
    // Either permission is enough. For example, coarse granted with fine denied still turns the
    // flag on and starts location updates.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        if (result.values.any { it }) {
            // Setting the flag also turns on the map's my-location layer, through MapProperties
            // below, unless navigation is active.
            hasLocationPermission.value = true
            // This is the same pair of calls that startup makes when the permission is already
            // held.
            viewModel.requestUserLocation()
            viewModel.startPassiveTracking()
        }
    }

    // ===== Start of the screen =====
    // Camera commands from the view model. collectLatest drops a running animation when a newer
    // command arrives, so the view model never waits on the map. Collected before the route
    // loads, so the first jump to the route is not missed.
    LaunchedEffect(Unit) {
        // The collector is built once for the effect and receives both the camera state and
        // userMovedMap. Every command from the view model passes through its emit.
        val collector = CameraCommandCollector(cameraPositionState, userMovedMap)
        viewModel.cameraCommand.collectLatest { collector.emit(it) }
    }

    // Once per screen: a rotation keeps the view model and its route, so it is not loaded again.
    val started = rememberSaveable { mutableStateOf(false) }
    // This effect runs on every first composition, including after a rotation, so location is
    // requested again each time. Only the route load is guarded by started, which rememberSaveable
    // keeps across the rotation.
    LaunchedEffect(Unit) {
        if (!started.value) {
            started.value = true
            viewModel.loadInitialRoute()
        }
        // With permission, location starts at once. Otherwise both permissions are requested, and
        // the answer comes back through the launcher callback. If both are denied, the flag stays
        // false and no location is requested.
        if (hasLocationPermission.value) {
            viewModel.requestUserLocation()
            viewModel.startPassiveTracking()
        } else {
            permissionLauncher.launch(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            )
        }
    }

    // Keeps the screen on while the map is shown; ClearWindowOnDispose clears it on leaving.
    DisposableEffect(Unit) {
        // findActivity unwraps ContextWrapper layers until it finds an Activity. With none, window
        // is null and no flag is set.
        val window = context.findActivity()?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The returned ClearWindowOnDispose is this effect's dispose result, so it runs when the
        // screen leaves the composition. The key is Unit, so it never runs on a restart.
        ClearWindowOnDispose(window, viewModel)
    }

    // Settings changed in the profile sheet or elsewhere are read again when the screen resumes.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner disposes the old registration and adds the
    // observer to the new lifecycle.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.reloadPreferences()
        }
        // An observer added to a lifecycle that is already resumed is brought up to its state and
        // receives ON_RESUME at once, so preferences are also read when the screen first appears.
        lifecycleOwner.lifecycle.addObserver(observer)
        // ObserverRemoval is the dispose result that takes this observer off the owner's
        // lifecycle.
        ObserverRemoval(lifecycleOwner, observer)
    }

    // The collection runs for as long as the screen is shown, and a different sharedDataViewModel
    // restarts it. Each processed item goes to a SharedDataCollector built with the context.
    LaunchedEffect(sharedDataViewModel) {
        sharedDataViewModel.processedData.collect(SharedDataCollector(context))
    }

    // A drag by the user stops the camera from following until "Centralizar".
    LaunchedEffect(cameraPositionState.isMoving) {
        // Only moves that a gesture started set the flag. Moves made by view model commands,
        // recenter or list selection leave it as it is.
        if (cameraPositionState.isMoving &&
            cameraPositionState.cameraMoveStartedReason == CameraMoveStartedReason.GESTURE
        ) {
            userMovedMap.value = true
        }
        // Floating pin (add or correct a stop): the map centre is the new position.
        if (!cameraPositionState.isMoving && state.value.isAddingStop) {
            // Because the effect is keyed on isMoving, this runs once when the camera stops after
            // a drag, not on every frame of it.
            updateNewStopPositionCoroutine(cameraPositionState, viewModel)
        }
    }
    LaunchedEffect(state.value.isAddingStop) {
        // This also runs when pin mode is switched on, so the current map centre is used even
        // before the user drags.
        if (state.value.isAddingStop) updateNewStopPositionCoroutine(cameraPositionState, viewModel)
    }

    // Stops shown while the camera is still at its starting point (e.g. a route pulled from the
    // server): the camera goes to the first stop.
    LaunchedEffect(state.value.displayedStops.isNotEmpty()) {
        // Keyed on whether the list is empty, so this runs when stops first appear or come back
        // after the list was emptied, not on every change to the list. With no stops it returns at
        // once.
        val first = state.value.displayedStops.firstOrNull() ?: return@LaunchedEffect
        // An exact match with the default target means nothing has moved the camera yet, and
        // during navigation the view model keeps control of the camera. For example, a route
        // loaded before any location fix jumps to its first stop at zoom 13.
        if (cameraPositionState.position.target == DEFAULT_CAMERA_TARGET && !state.value.navigationActive) {
            cameraPositionState.position = CameraPosition.fromLatLngZoom(LatLng(first.latitude, first.longitude), 13f)
        }
    }

    // Turn-by-turn: every location fix while navigating goes to NavigationViewModel, which
    // moves the instruction on and recalculates when off the route.
    LaunchedEffect(Unit) {
        // Both view models' states are read inside the collector, so each fix is checked against
        // the values current at that moment, not those from when the effect started.
        viewModel.userLocation.collect { loc ->
            if (loc == null || !navViewModel.state.value.isNavigating) return@collect
            val s = viewModel.state.value
            // A null navigatingToStopId, or an id not found in allStops, skips the fix.
            // NavigationViewModel only receives coordinates of a stop that exists.
            val target = s.allStops.firstOrNull { it.id == s.navigatingToStopId } ?: return@collect
            navViewModel.onLocationUpdate(loc, target.latitude, target.longitude)
        }
    }

    // The navigation disclaimer is shown the first time in-app navigation starts.
    LaunchedEffect(state.value.navigationActive) {
        // Starting navigation hands the camera back to the view model's follow mode.
        if (state.value.navigationActive) userMovedMap.value = false
        // The seen marker is written only when the notice is closed, so the notice comes back each
        // time navigation starts until the user closes it once.
        if (state.value.navigationActive && !prefs.getBoolean("nav_disclaimer_seen", false)) {
            showNavDisclaimerDialog.value = true
        }
    }

    // ===== Actions shared by the sheet, the side panel and the navigation overlay =====
    val navigationChoice = NavigationChoiceAction(viewModel, scope, userLocation, state, navViewModel)
    // This is launched on the composition scope, so a stop still in progress is cancelled if the
    // screen leaves first.
    val stopNavigationAction: () -> Unit = { scope.launch { stopNavigationCoroutine(viewModel, navViewModel) } }
    // The action objects below are rebuilt on each recomposition. Those that hold the State
    // objects read fresh values when invoked.
    val openExternalNavigation = OpenExternalNavigationAction(context)
    val showList = ShowListModalAction(viewModel)
    // Used only by markAsDelivered, while navigation is active.
    val autoNavigation = StartAutoNavigation(scope, viewModel, state, userLocation, navViewModel)
    // While navigating, a delivery moves on to the next pending stop; otherwise it only marks it.
    val markAsDelivered: suspend () -> Unit = {
        if (state.value.navigationActive) {
            // The navigation target is selected first when it differs from the selected stop, so
            // the selection matches the stop being driven to before autoNavigation runs.
            navigationTarget(state.value)?.let { if (state.value.selectedStop?.id != it.id) viewModel.selectStop(it) }
            autoNavigation()
        } else {
            // Outside navigation, the delivery goes straight to the view model for the selected
            // stop.
            viewModel.handleMarkAsDelivered()
        }
    }
    // While navigating, a skipped stop also hands the guidance on to the next pending stop.
    val skipStop: suspend () -> Unit = {
        val navigating = state.value.navigationActive
        if (navigating) {
            // navigating was read before the skip, so the move to the next stop still follows even
            // if skipping changes navigationActive. That move also needs a location fix, and
            // without one it is left out.
            navigationTarget(state.value)?.let { if (state.value.selectedStop?.id != it.id) viewModel.selectStop(it) }
        }
        skipStopCoroutine(viewModel)
        if (navigating) userLocation.value?.let { viewModel.navigateToNextStop(it, navViewModel) }
    }
    // recenter always hands the camera back by clearing userMovedMap. It only animates to the fix
    // when navigation is active. In every other case, including not navigating with a fix,
    // CenterOnUserLocation handles it.
    val recenter: () -> Unit = {
        userMovedMap.value = false
        val loc = userLocation.value
        if (loc != null && state.value.navigationActive) {
            // The animation runs on cameraScope, so a failed move is logged instead of reaching
            // the composition's scope.
            cameraScope.launch { animateToLocation(loc, cameraPositionState, state, navState) }
        } else {
            // The CenterOnUserLocation action is built and invoked in one step.
            CenterOnUserLocation(userLocation, cameraScope, cameraPositionState)()
        }
    }
    // This is shared by the list dialog and the side panel. After selecting, it empties the marker
    // cache and zooms to the stop on cameraScope.
    val selectFromList: (Stop) -> Unit = { stop ->
        viewModel.selectStop(stop)
        markerCache.clear()
        cameraScope.launch { zoomToSelectedStop(cameraPositionState, stop) }
    }

    // ===== Map =====
    val mapContent: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize()) {
            // The my-location dot needs the permission and is hidden during navigation. The
            // built-in zoom, my-location and toolbar controls are off, and the buttons below stand
            // in for them. The map is dark when either the app theme is dark or the dark map
            // setting is on.
            GoogleMap(
                modifier = Modifier.fillMaxSize(),
                cameraPositionState = cameraPositionState,
                properties = MapProperties(isMyLocationEnabled = hasLocationPermission.value && !state.value.navigationActive),
                uiSettings = MapUiSettings(
                    zoomControlsEnabled = false,
                    myLocationButtonEnabled = false,
                    mapToolbarEnabled = false
                ),
                onMapClick = IgnoreMapClick,
                onMapLongClick = IgnoreMapLongClick,
                onMapLoaded = IgnoreMapLoaded,
                mapColorScheme = if (isDarkTheme || state.value.darkMapEnabled) ComposeMapColorScheme.DARK else ComposeMapColorScheme.LIGHT
            ) {
                // RouteMapContent is built on each recomposition and invoked inside the map's
                // content lambda, so its drawing happens within the GoogleMap scope. It receives
                // the marker cache and both states.
                RouteMapContent(
                    state = state,
                    userLocation = userLocation,
                    context = context,
                    isDarkTheme = isDarkTheme,
                    markerCache = markerCache,
                    viewModel = viewModel,
                    navState = navState
                ).invoke()
            }

            // Floating pin: the stop goes where the map centre is.
            if (state.value.isAddingStop) {
                // The overlay is shown only in pin mode. Confirm goes through ConfirmNewStopAction
                // on the screen scope, and cancel calls cancelAddingStop.
                FloatingPinOverlay(
                    address = state.value.newStopAddress,
                    isEditing = state.value.isEditingMode,
                    onConfirm = ConfirmNewStopAction(scope, viewModel),
                    onCancel = CancelAddingStopAction(viewModel)
                )
            }

            // Top bar: gear menu at the left, map buttons at the right.
            if (!state.value.navigationActive) {
                // The whole top bar is hidden during navigation. The add entry receives the
                // location, the view model and the home-sheet flag, and both logout entries go
                // through LogoutAction with onLogout.
                GearMenuButton(
                    onAddSheet = SaveStartLocationAction(userLocation, viewModel, showHomeSheet),
                    onOpenSavedSheet = LoadSavedRoutesAction(viewModel),
                    onProfile = ShowProfileSheetAction(showProfileSheet),
                    onLogout = LogoutAction(onLogout),
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .statusBarsPadding()
                        .padding(12.dp)
                )
                // The buttons are stacked in the top-right corner, 8 dp apart, below the status
                // bar.
                Column(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .statusBarsPadding()
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    SmallFloatingActionButton(onClick = recenter) {
                        Icon(Icons.Default.MyLocation, contentDescription = "Centralizar")
                    }
                    SmallFloatingActionButton(onClick = showList) {
                        Icon(Icons.Default.List, contentDescription = "Lista de paradas")
                    }
                    // The add button opens the add flow through AddAddressClick, the same action
                    // used by the sheet and the side panel.
                    SmallFloatingActionButton(onClick = AddAddressClick(viewModel)) {
                        Icon(Icons.Default.Add, contentDescription = "Adicionar parada")
                    }
                    // The destination button appears only when the view model's showDestButton is
                    // on. It opens the dialog that shows, changes or clears the destination.
                    if (state.value.showDestButton) {
                        SmallFloatingActionButton(onClick = { showDestinationDialog.value = true }) {
                            // The flag is red when a destination address is saved and takes the
                            // normal content colour otherwise.
                            Icon(
                                Icons.Default.Flag,
                                contentDescription = "Destino",
                                tint = if (state.value.savedDestAddress.isNotEmpty()) Color(0xFFE53935) else LocalContentColor.current
                            )
                        }
                    }
                }
            }

            // (MapState.loading stays true when there is no route at all, so it is not used here.)
            if (state.value.isLoading || state.value.isOptimizing || state.value.isLoadingRoute) {
                // The spinner covers the centre of the map while any of the three loading flags is
                // on.
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }

            // In-app navigation overlay (portrait); the side panel shows it in landscape.
            if (!isLandscape) {
                // In portrait, the overlay's stop is the navigation target, or the selected stop
                // when no target is found. Its delivery and skip run the suspend lambdas on the
                // screen scope.
                NavigationBottomSheet(
                    visible = state.value.navigationActive,
                    selectedStop = navigationTarget(state.value) ?: state.value.selectedStop,
                    navState = navState.value,
                    onStopNavigation = stopNavigationAction,
                    onMarkAsDelivered = { scope.launch { markAsDelivered() } },
                    onUndoDelivery = viewModel::handleUndoDelivery,
                    onSkipStop = { scope.launch { skipStop() } },
                    onUndoSkip = viewModel::handleUndoSkip,
                    onShowList = showList,
                    onCentralizar = recenter,
                    userMovedMap = userMovedMap.value,
                    navigationActive = state.value.navigationActive,
                    navigatingToStopId = state.value.navigatingToStopId,
                    onStartNavigation = navigationChoice,
                    isMuted = navState.value.isMuted,
                    onToggleMute = navViewModel::toggleMute
                )
            }
        }
    }

    if (isLandscape) {
        Row(modifier = Modifier.fillMaxSize()) {
            // The side panel takes 38% of the width, and the map gets the rest through weight(1f).
            Box(modifier = Modifier.fillMaxWidth(0.38f).fillMaxHeight()) {
                // Here navigation starts through StartNavigationLauncher rather than
                // navigationChoice, undo delivery goes through UndoDeliveryAction, and the
                // external-navigation callback ignores its second argument and opens the stop's
                // coordinates.
                SidePanelContent(
                    selectedStop = state.value.selectedStop,
                    allStops = state.value.displayedStops,
                    isOptimized = state.value.isOptimized,
                    onMarkAsDelivered = markAsDelivered,
                    onUndoDelivery = UndoDeliveryAction(viewModel),
                    onEditAddress = EditAddressClick(viewModel, state),
                    onAddStop = AddAddressClick(viewModel),
                    onOptimizeRoute = OptimizeRouteClick(scope, viewModel),
                    onRestoreOriginalOrder = RestoreOriginalOrderClick(scope, viewModel),
                    onReverseRoute = ReverseRouteClick(viewModel),
                    onSelectStop = selectFromList,
                    navigationActive = state.value.navigationActive,
                    navigatingToStopId = state.value.navigatingToStopId,
                    navType = state.value.navType,
                    onStartNavigation = StartNavigationLauncher(scope, viewModel, userLocation, state, navViewModel),
                    onStopNavigation = stopNavigationAction,
                    onStartNavigationMaps = { stop, _ -> openExternalNavigation(stop.latitude, stop.longitude) },
                    onSkipStop = skipStop,
                    onUndoSkip = viewModel::handleUndoSkip,
                    onToggleDarkMode = onToggleDarkMode,
                    isDarkForced = isDarkTheme,
                    navInstruction = navState.value.nextInstruction,
                    navigationRouteTotalM = navState.value.navigationRouteTotalM,
                    onCentralizar = recenter,
                    isMuted = navState.value.isMuted,
                    onToggleMute = navViewModel::toggleMute
                )
            }
            Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
                mapContent()
            }
        }
    } else {
        // The stop sheet stays on screen (never hidden); it is emptied while navigating, when the
        // navigation overlay takes its place, and while the floating pin's card is shown.
        val sheetEmpty = state.value.navigationActive || state.value.isAddingStop
        // The sheet starts partially expanded. skipHiddenState removes the hidden state, and
        // SheetNotHidden is passed as the check for every state change.
        val scaffoldState = rememberBottomSheetScaffoldState(
            bottomSheetState = rememberStandardBottomSheetState(
                initialValue = SheetValue.PartiallyExpanded,
                confirmValueChange = SheetNotHidden,
                skipHiddenState = true
            )
        )
        // With a 0 dp peek, an emptied sheet leaves the whole screen to the map and the overlay.
        BottomSheetScaffold(
            scaffoldState = scaffoldState,
            sheetPeekHeight = if (sheetEmpty) 0.dp else 170.dp,
            sheetContent = {
                if (!sheetEmpty) {
                    // onOptimizeGpsToDest clears the start and end points first and then runs the
                    // same optimisation as onOptimizeWithStartEnd. Most actions are built fresh
                    // for each recomposition of the sheet.
                    BottomSheetContent(
                        selectedStop = state.value.selectedStop,
                        allStops = state.value.displayedStops,
                        navigationActive = state.value.navigationActive,
                        navigatingToStopId = state.value.navigatingToStopId,
                        navType = state.value.navType,
                        isOptimized = state.value.isOptimized,
                        isOptimizing = state.value.isOptimizing,
                        startPointId = state.value.startPointId,
                        endPointId = state.value.endPointId,
                        showRouteLine = state.value.showRouteLine,
                        onStartNavigation = navigationChoice,
                        onStopNavigation = stopNavigationAction,
                        onStartNavigationMaps = openExternalNavigation,
                        onShowList = showList,
                        onMarkAsDelivered = markAsDelivered,
                        onUndoDelivery = viewModel::handleUndoDelivery,
                        onSkipStop = skipStop,
                        onUndoSkip = viewModel::handleUndoSkip,
                        onToggleCommerceStatus = ToggleCommerceStatusAction(scope, viewModel),
                        onEditSequence = EditSequenceHandler(scope, viewModel),
                        onEditAddress = EditAddressClick(viewModel, state),
                        onAddStop = AddAddressClick(viewModel),
                        onDeleteStop = DeleteConfirmationAction(scope, viewModel),
                        onOptimizeRoute = OptimizeRouteClick(scope, viewModel),
                        onOptimizeWithStartEnd = OptimizeRouteAction(scope, viewModel),
                        onOptimizeGpsToDest = {
                            ClearStartEndAction(viewModel)()
                            OptimizeRouteAction(scope, viewModel)()
                        },
                        onRestoreOriginalOrder = RestoreOriginalOrderClick(scope, viewModel),
                        onReverseRoute = ReverseRouteClick(viewModel),
                        onSetStartPoint = SetStartPointAction(viewModel),
                        onSetEndPoint = SetEndPointAction(viewModel),
                        onToggleRouteLine = ToggleRouteLineAction(viewModel)
                    )
                } else {
                    // While emptied, the sheet keeps this 1 dp spacer as its content.
                    Spacer(modifier = Modifier.height(1.dp))
                }
            }
        ) {
            mapContent()
        }
    }

    // ===== Dialogs (each shown while its MapState flag is on) =====
    val s = state.value
    // s is read once for the dialogs below. Lambdas that run later, such as onUseFloatingMarker,
    // read state.value instead.
    if (s.showListModal) {
        StopListDialog(
            stops = s.displayedStops,
            selectedStop = s.selectedStop,
            onSelectStop = selectFromList,
            onDismiss = { viewModel.setShowListModal(false) }
        )
    }
    // Each stop dialog also needs a selected stop, so a flag set with no selection shows nothing.
    if (s.showDeleteConfirmDialog && s.selectedStop != null) {
        DeleteStopDialog(
            stop = s.selectedStop,
            onConfirm = { confirmDeleteStopCoroutine(viewModel) },
            onDismiss = { viewModel.setShowDeleteConfirmDialog(false) }
        )
    }
    if (s.showUndoConfirmDialog && s.selectedStop != null) {
        // UndoConfirmDialog launches this suspend call in its own remembered scope, which is
        // cancelled if the dialog leaves the composition.
        UndoDeliveryConfirmDialog(
            stop = s.selectedStop,
            onConfirm = { confirmUndoDeliveryCoroutine(viewModel) },
            onDismiss = { viewModel.setShowUndoConfirmDialog(false) }
        )
    }
    if (s.showUndoSkipDialog && s.selectedStop != null) {
        // This confirm also runs in the dialog's own scope. Dismissal goes through
        // dismissUndoSkipDialog rather than a setter.
        UndoSkipConfirmDialog(
            stop = s.selectedStop,
            onConfirm = { confirmUndoSkipCoroutine(viewModel) },
            onDismiss = viewModel::dismissUndoSkipDialog
        )
    }

    // First navigation: the user picks in-app or Google Maps; the choice is saved as the nav type.
    if (s.showNavChoiceDialog) {
        // confirmNavChoice receives the chosen type and a follow-up callback. Tapping outside
        // calls dismissNavChoiceDialog and never reaches onChoose.
        NavChoiceDialog(
            onChoose = { type ->
                viewModel.confirmNavChoice(type) {
                    // internal starts in-app navigation on the screen scope. Any other value opens
                    // the selected stop externally, and does nothing when no stop is selected.
                    if (type == "internal") {
                        scope.launch { runNavigationStart(viewModel, userLocation, state, navViewModel) }
                    } else {
                        state.value.selectedStop?.let { openExternalNavigation(it.latitude, it.longitude) }
                    }
                }
            },
            onDismiss = viewModel::dismissNavChoiceDialog
        )
    }

    // The fallback uses the user's fix first, then the selected stop, then the camera target, so
    // it always has a value.
    val fallbackLocation = userLocation.value
        ?: s.selectedStop?.let { LatLng(it.latitude, it.longitude) }
        ?: cameraPositionState.position.target
    // The stop being edited is looked up by editingStopId, falling back to the selection when the
    // id is null or not found.
    val editingStop = s.allStops.firstOrNull { it.id == s.editingStopId } ?: s.selectedStop
    // The modal is always composed and only its visible flag decides whether it shows. Its
    // location prefers the fix, then the stop being edited, then the fallback.
    EditAddressModal(
        visible = s.showEditAddressModal,
        currentStop = editingStop,
        userLocation = userLocation.value ?: editingStop?.let { LatLng(it.latitude, it.longitude) } ?: fallbackLocation,
        onDismiss = { viewModel.setShowEditAddressModal(false) },
        onConfirm = { address, lat, lng ->
            scope.launch { updateStopAddressCoroutine(viewModel, state, lat, lng, address) }
        },
        onUseFloatingMarker = {
            val id = state.value.editingStopId ?: editingStop?.id
            val address = editingStop?.address.orEmpty()
            // setShowEditAddressModal(false) clears editingStopId, so it runs first.
            viewModel.setShowEditAddressModal(false)
            if (id != null) viewModel.activateEditingStop(id, address)
        }
    )
    // Search adds the stop at the found point and then closes the modal. The floating-marker
    // option closes the modal first and then enters pin mode.
    AddAddressModal(
        visible = s.showAddAddressModal,
        userLocation = fallbackLocation,
        onDismiss = { viewModel.setShowAddAddressModal(false) },
        onConfirm = { address, lat, lng ->
            viewModel.addStopFromSearch(lat, lng, address)
            viewModel.setShowAddAddressModal(false)
        },
        onUseFloatingMarker = {
            viewModel.setShowAddAddressModal(false)
            viewModel.activateAddingStop()
        }
    )

    // Saved destination: the flag at the end of the route.
    if (showDestinationDialog.value) {
        // Change closes this dialog and opens the destination search. Remove closes it and clears
        // the saved destination.
        DestinationDialog(
            address = s.savedDestAddress,
            onChange = {
                showDestinationDialog.value = false
                showDestinationSearch.value = true
            },
            onClear = {
                showDestinationDialog.value = false
                viewModel.clearSavedDestination()
            },
            onDismiss = { showDestinationDialog.value = false }
        )
    }
    // A second AddAddressModal is used to pick the destination. Its confirm saves the place as
    // Destino, and its floating-marker option only closes the search.
    AddAddressModal(
        visible = showDestinationSearch.value,
        userLocation = fallbackLocation,
        onDismiss = { showDestinationSearch.value = false },
        onConfirm = { address, lat, lng ->
            viewModel.setSavedDestination("Destino", address, lat, lng)
            showDestinationSearch.value = false
        },
        onUseFloatingMarker = { showDestinationSearch.value = false }
    )

    // ===== Sheets =====
    if (showHomeSheet.value) {
        // Skipping the partial state opens the sheet fully expanded. Dismissing it only clears the
        // local flag.
        ModalBottomSheet(
            onDismissRequest = { showHomeSheet.value = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ) {
            // The sheet's onNavigateToDataTable is given the screen's onNavigateToRouteName, and
            // onOpenRouteFile the screen's onNavigateToDataTable. Payment opens the profile sheet
            // without closing this one.
            HomeSheetContent(
                sharedDataViewModel = sharedDataViewModel,
                onDismiss = { showHomeSheet.value = false },
                onNavigateToDataTable = onNavigateToRouteName,
                onNavigateToPayment = { showProfileSheet.value = true },
                onOpenRouteFile = onNavigateToDataTable
            )
        }
    }

    if (showProfileSheet.value) {
        // The profile sheet is composed only while its local flag is on. Logout goes through the
        // same LogoutAction as the gear menu.
        ModalBottomSheet(
            // Nav type, route line and dark map may have changed in the sheet.
            onDismissRequest = {
                showProfileSheet.value = false
                viewModel.reloadPreferences()
            },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ) {
            ProfileSheetContent(
                sharedDataViewModel = sharedDataViewModel,
                isDarkTheme = isDarkTheme,
                onToggleDarkMode = onToggleDarkMode,
                onLogout = LogoutAction(onLogout)
            )
        }
    }
    // The saved-routes sheet is driven by the view model's flag and dismissed through it. The
    // route list, the current id and the loading flag all come from MapState.
    if (s.showSavedRoutesSheet) {
        ModalBottomSheet(
            onDismissRequest = viewModel::dismissSavedRoutesSheet,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ) {
            SavedRoutesSheetContent(
                routes = s.savedRoutesList,
                currentRouteId = s.currentRouteId,
                isLoading = s.isLoadingRoutes,
                onOpenRoute = { id -> viewModel.loadSavedRoute(id) },
                onRenameRoute = { r -> viewModel.showRenameRouteDialog(r.id, r.name) },
                onExportCurrentRoute = {
                    scope.launch {
                        // The export runs inside the launched coroutine, and its Boolean result
                        // picks the toast text.
                        val exported = viewModel.exportToXlsx(context)
                        Toast.makeText(
                            context,
                            if (exported) "Rota exportada para Downloads" else "Não foi possível exportar a rota",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )
        }
    }
    if (s.showSaveRouteDialog) {
        // The rename dialog is reused for saving. Every edit goes to setPendingRouteName, and
        // confirm and dismiss go to the view model.
        RenameRouteDialog(
            name = s.pendingRouteName,
            onNameChange = viewModel::setPendingRouteName,
            onConfirm = viewModel::confirmSaveRoute,
            onDismiss = viewModel::dismissSaveRouteDialog
        )
    }

    // ===== One-off dialogs =====
    if (showWhatsNewDialog.value) {
        val dismissWhatsNew = DismissWhatsNewAction(showWhatsNewDialog)
        // The current version is stored before the dialog closes, so the dialog does not return
        // until appVersion changes.
        val closeWhatsNew = {
            prefs.edit().putString("whats_new_seen_version", appVersion).apply()
            dismissWhatsNew()
        }
        // Tapping outside uses the same close action, so it also records the version.
        AlertDialog(
            onDismissRequest = closeWhatsNew,
            title = { Text("Novidades") },
            text = {
                Text(
                    "• Navegação passo a passo dentro do app, com voz\n" +
                        "• Lista de paradas com busca\n" +
                        "• Sincronização da rota com o servidor"
                )
            },
            confirmButton = {
                TextButton(onClick = closeWhatsNew) { Text("Entendi") }
            }
        )
    }
    if (showNavDisclaimerDialog.value) {
        val dismissDisclaimer = DismissNavDisclaimerAction(showNavDisclaimerDialog)
        // The seen marker is written before closing, so later starts of navigation no longer show
        // the notice.
        val closeDisclaimer = {
            prefs.edit().putBoolean("nav_disclaimer_seen", true).apply()
            dismissDisclaimer()
        }
        // Tapping outside goes through closeDisclaimer as well, so it counts as closing the
        // notice.
        AlertDialog(
            onDismissRequest = closeDisclaimer,
            title = { Text("Aviso de navegação") },
            text = {
                Text(
                    "As instruções de navegação são apenas uma referência. Respeite sempre a " +
                        "sinalização e as leis de trânsito, e não mexa no celular enquanto dirige."
                )
            },
            confirmButton = {
                TextButton(onClick = closeDisclaimer) { Text("Entendi") }
            }
        )
    }
}

/** The stop being navigated to, looked up by id in the full list. */
private fun navigationTarget(state: MapState) =
    state.navigatingToStopId?.let { id -> state.allStops.firstOrNull { it.id == id } }

/** Centre pin with the address found and the confirm / cancel buttons. */
@Composable
private fun FloatingPinOverlay(
    address: String,
    isEditing: Boolean,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) {
    // The bottom padding of 40 dp under the 40 dp icon makes an 80 dp box centred on the map. The
    // icon's bottom edge, the pin's point, therefore sits on the map centre, which is the position
    // taken for the stop.
    Box(modifier = Modifier.fillMaxSize()) {
        Icon(
            Icons.Default.Place,
            contentDescription = "Posição da parada",
            tint = Color(0xFFE53935),
            modifier = Modifier
                .align(Alignment.Center)
                .padding(bottom = 40.dp)
                .size(40.dp)
        )
        // The card sits at the bottom over the map. Its text changes between adding a new stop and
        // correcting an existing one.
        Card(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // isEditing only changes this prompt, and both modes use the same buttons.
                Text(
                    if (isEditing) "Arraste o mapa para corrigir o pino" else "Arraste o mapa até o local da nova parada",
                    fontWeight = FontWeight.Bold
                )
                Text(address)
                // Equal weights give Cancel and Confirm half the row each.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = onCancel, modifier = Modifier.weight(1f)) { Text("Cancelar") }
                    Button(
                        onClick = onConfirm,
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32))
                    ) { Text("Confirmar") }
                }
            }
        }
    }
}

/** Asks once how to navigate: inside the app ("internal") or with Google Maps ("maps"). */
@Composable
private fun NavChoiceDialog(
    onChoose: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Both buttons call onChoose, the confirm button with internal and the other with maps.
    // Tapping outside calls onDismiss instead.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Como deseja navegar?") },
        text = { Text("Você pode mudar depois no Perfil.") },
        confirmButton = {
            TextButton(onClick = { onChoose("internal") }) { Text("Navegação interna") }
        },
        dismissButton = {
            TextButton(onClick = { onChoose("maps") }) { Text("Google Maps") }
        }
    )
}

/** Shows the saved destination with the choice to change or remove it. */
@Composable
private fun DestinationDialog(
    address: String,
    onChange: () -> Unit,
    onClear: () -> Unit,
    onDismiss: () -> Unit
) {
    // With no saved address, the dialog shows the empty message, a Definir destino button and
    // Fechar. With an address, it offers Alterar and Remover.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Destino final") },
        text = { Text(address.ifEmpty { "Nenhum destino salvo." }) },
        confirmButton = {
            TextButton(onClick = onChange) { Text(if (address.isEmpty()) "Definir destino" else "Alterar") }
        },
        dismissButton = {
            if (address.isNotEmpty()) {
                TextButton(onClick = onClear) { Text("Remover") }
            } else {
                // Fechar only closes the dialog, because there is nothing to remove.
                TextButton(onClick = onDismiss) { Text("Fechar") }
            }
        }
    )
}

/**
 * Either permission is enough, so coarse location alone returns true.
 */
private fun hasLocationPermission(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

/**
 * tailrec turns the recursion into a loop, following baseContext until it finds an Activity. A
 * context that is neither an Activity nor a ContextWrapper gives null.
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
