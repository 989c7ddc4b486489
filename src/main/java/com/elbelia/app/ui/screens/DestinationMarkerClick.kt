package com.elbelia.app.ui.screens

import com.google.android.gms.maps.model.Marker

/** Consumes clicks on the saved destination's flag marker. */
internal val DestinationMarkerClick: (Marker) -> Boolean = { true }
