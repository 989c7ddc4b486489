/*
 * Cleanup for a Compose DisposableEffect: on disposal it clears the keep-screen-on flag and stops
 * location tracking.
 */
package com.elbelia.app.ui.screens

import android.view.Window
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.compose.runtime.DisposableEffectResult
import com.elbelia.app.ui.viewmodels.RealMapViewModel

internal class ClearWindowOnDispose(
    private val window: Window?,
    private val viewModel: RealMapViewModel
) : DisposableEffectResult {
    override fun dispose() {
        // A null window skips only the flag; location tracking still stops.
        window?.clearFlags(FLAG_KEEP_SCREEN_ON)
        viewModel.stopLocationTracking()
    }
}
