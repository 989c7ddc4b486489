/*
 * Cleanup for a Compose DisposableEffect that detaches the given observer from the owner's
 * lifecycle once the effect leaves composition.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class ObserverRemoval(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
