/*
 * Maneuver icons for navigation instructions: straight, left, right and arrival.
 */
package com.elbelia.app.ui.viewmodels

enum class NavIcon { STRAIGHT, TURN_LEFT, TURN_RIGHT, ARRIVE }
