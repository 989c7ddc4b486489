/*
 * The closed set of route setup states; Done carries the route id and an osrmFailed flag that
 * defaults to false.
 */
package com.elbelia.app.ui.viewmodels

sealed class RouteSetupState {
    object Idle : RouteSetupState()
    data class Loading(val message: String) : RouteSetupState()
    data class Done(val routeId: String, val osrmFailed: Boolean = false) : RouteSetupState()
    data class Error(val message: String) : RouteSetupState()
}
