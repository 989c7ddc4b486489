package com.elbelia.app.ui.screens

internal object RealMapScreenEmptyAction1 : () -> Unit {
    // No-op callback
    override fun invoke() {}
}
