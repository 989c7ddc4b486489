/*
 * Forwards its String argument unchanged to the wrapped onSetEndPoint handler.
 */
package com.elbelia.app.ui.components

internal class SetEndPointAction(
    private val onSetEndPoint: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(arg: String) {
        onSetEndPoint(arg)
    }
}
