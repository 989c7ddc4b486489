/*
 * Supplies the composable content for the force-update destination of a navigation graph.
 */
package com.elbelia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.elbelia.app.ui.screens.ForceUpdateScreen

internal object AppNavigationDestinations {
    /**
     * Ignores its back stack entry and calls ForceUpdateScreen with no arguments.
     */
    internal val forceUpdate: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        ForceUpdateScreen()
    }
}
