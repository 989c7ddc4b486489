package com.elbelia.app.ui.components

/**
 * Singleton action; invoking it has no effect, and repeat calls are harmless.
 */
object OptionsMenuAction4 : () -> Unit {
    override fun invoke() {}
}
