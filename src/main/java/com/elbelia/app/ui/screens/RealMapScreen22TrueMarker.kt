package com.elbelia.app.ui.screens

import com.google.android.gms.maps.model.Marker

/** `{ true }` en el destino guardado. */
internal val RealMapScreen22TrueMarker: (Marker) -> Boolean = { true }
