/*
 * Forwards each address unchanged to onSetStartPoint, exposing it as a `(String) -> Unit`.
 */
package com.elbelia.app.ui.components

internal class SetStartPointAction(
    private val onSetStartPoint: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(address: String) = onSetStartPoint(address)
}
