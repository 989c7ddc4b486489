/*
 * A single shared zero-argument function object whose invocation does nothing.
 */
package com.elbelia.app.ui.components

object OptionsMenuReverseRouteNoOp : () -> Unit {
    override fun invoke() {}
}
