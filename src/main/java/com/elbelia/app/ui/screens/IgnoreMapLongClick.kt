/*
 * Shared long-click handler that accepts a map position and ignores it.
 */
package com.elbelia.app.ui.screens

import com.google.android.gms.maps.model.LatLng

internal val IgnoreMapLongClick: (LatLng) -> Unit = {}
