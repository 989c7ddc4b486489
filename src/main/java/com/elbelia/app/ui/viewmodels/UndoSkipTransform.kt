package com.elbelia.app.ui.viewmodels


/**
 * Transform que activa la bandera `justSkippedStop`. Es un singleton sin
 * capturas externas.
 */
internal object UndoSkipTransform : (MapState) -> MapState {
    /**
     * Only sets the flag to true; nothing here clears it, and every other state field is kept.
     */
    override fun invoke(it: MapState) = it.copy(justSkippedStop = true)
}
