package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

/** Reemplaza las colecciones (allStops/displayedStops) con la versión
 * corregida por el annotationManager local. Mantiene el resto del state
 * intacto. */
internal class PinCorrectionsTransform(private val corrected: List<Stop>) : (MapState) -> MapState {
    /**
     * Both collections receive the same list; every other field is kept.
     */
    override fun invoke(it: MapState) = it.copy(allStops = corrected, displayedStops = corrected)
}
