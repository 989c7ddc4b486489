/*
 * Object passed where a map-loaded callback is required. Invoking it does nothing.
 */
package com.elbelia.app.ui.screens

internal object IgnoreMapLoaded : () -> Unit {
    // No-op callback
    override fun invoke() {}
}
