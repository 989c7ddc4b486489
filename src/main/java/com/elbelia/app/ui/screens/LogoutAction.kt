/*
 * Callable that forwards each invocation to the supplied logout callback.
 */
package com.elbelia.app.ui.screens

class LogoutAction(
    private val onLogout: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onLogout()
    }
}
