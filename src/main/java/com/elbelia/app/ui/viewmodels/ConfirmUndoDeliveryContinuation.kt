/*
 * Stores the resumed value in result, then returns whatever the model's confirmUndoDelivery
 * returns.
 */
package com.elbelia.app.ui.viewmodels

internal class ConfirmUndoDeliveryContinuation(
    private val model: RealMapViewModel
) {
    var result: Any? = null

    suspend fun invokeSuspend(result: Any?): Any {
        this.result = result
        return model.confirmUndoDelivery()
    }
}
