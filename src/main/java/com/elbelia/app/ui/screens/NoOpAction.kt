/*
 * Shared object for a () -> Unit parameter that must do nothing when invoked.
 */
package com.elbelia.app.ui.screens

internal object NoOpAction : () -> Unit {
    // No-op callback
    override fun invoke() {}
}
