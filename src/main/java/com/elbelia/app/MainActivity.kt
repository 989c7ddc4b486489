/*
 * Starts the app's Compose UI. It reads a saved dark-mode flag from SharedPreferences and ORs it
 * with the system dark setting to choose the theme. It then hands AppNavigation a nav controller,
 * a toggle callback and the resulting theme flag. The toggle changes Compose state first, so the
 * theme recomposes at once, and only then writes the flag back.
 */
package com.elbelia.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.compose.rememberNavController
import com.elbelia.app.navigation.AppNavigation
import com.elbelia.app.ui.theme.ElbeLiaTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Tema manual: SharedPreferences
        val prefs = getSharedPreferences("mb_prefs", MODE_PRIVATE)

        setContent {
            // Estado do tema: começa do SharedPreferences, mas pode ser alterado pelo toggle
            val forceDark = remember { mutableStateOf(prefs.getBoolean("force_dark_mode", false)) }
            val systemDark = isSystemInDarkTheme()
            // Because of the OR, the toggle only matters when the system is light: with systemDark
            // true and forceDark false, the theme is still dark.
            val useDarkTheme = forceDark.value || systemDark

            ElbeLiaTheme(darkTheme = useDarkTheme) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = Color.Transparent
                ) {
                    // remember keeps the same controller, and its back stack, when a theme change
                    // recomposes this block.
                    val navController = rememberNavController()

                    // The toggle flips forceDark and persists it with apply(), which writes
                    // asynchronously. isDarkTheme passes the combined result, not the toggle alone.
                    AppNavigation(
                        navController = navController,
                        onToggleDarkMode = {
                            forceDark.value = !forceDark.value
                            prefs.edit().putBoolean("force_dark_mode", forceDark.value).apply()
                        },
                        isDarkTheme = useDarkTheme
                    )
                }
            }
        }
    }
}
