package com.elbelia.app.ui.screens

internal object RealMapScreenEmptyAction2 : () -> Unit {
    // No-op callback
    override fun invoke() {}
}
