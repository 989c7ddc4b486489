package com.elbelia.app.ui.viewmodels


/**
 * Transform que marca `stopAddressEdited = true`.
 */
internal object StopAddressEditedTransform : (MapState) -> MapState {
    /**
     * This flag is reset to false by StopAddressPolylineTransform when the regenerated route is
     * applied.
     */
    override fun invoke(it: MapState) = it.copy(stopAddressEdited = true)
}
