package com.elbelia.app.ui.viewmodels


/**
 * Transform que activa la bandera `justCompletedDelivery`. Sin capturas
 * externas → singleton.
 */
internal object UndoDeliveryTransform : (MapState) -> MapState {
    /**
     * Only sets the flag to true; nothing here clears it, and every other state field is kept.
     */
    override fun invoke(it: MapState) = it.copy(justCompletedDelivery = true)
}
