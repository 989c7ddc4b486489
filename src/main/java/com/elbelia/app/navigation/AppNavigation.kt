/*
 * Builds the app's Compose navigation graph: splash leads to login, main or a forced-update
 * screen, and main, datatable and routename pass address data to each other. Routes take no
 * arguments, so each caller stores its list in one SharedDataViewModel before navigating, and the
 * target screen reads it back when composed. Logout clears stored tokens and then empties the back
 * stack before showing login.
 */
package com.elbelia.app.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.elbelia.app.ui.screens.CadastroScreen
import com.elbelia.app.ui.screens.ForgotPasswordScreen
import com.elbelia.app.ui.screens.RealDataTableScreen
import com.elbelia.app.ui.screens.RealLoginScreen
import com.elbelia.app.ui.screens.RealMapScreen
import com.elbelia.app.ui.screens.RouteNameScreen
import com.elbelia.app.ui.screens.SplashScreen
import com.elbelia.app.ui.viewmodels.SharedDataViewModel
import com.elbelia.app.utils.TokenManager
import kotlinx.coroutines.launch

@Composable
fun AppNavigation(
    navController: NavHostController,
    startDestination: String = "splash",
    onToggleDarkMode: () -> Unit = {},
    isDarkTheme: Boolean = false
) {
    // The view model is fetched here, outside the NavHost, so every destination gets this one
    // instance instead of one per back-stack entry.
    NavigationContent(navController, viewModel(), startDestination, onToggleDarkMode, isDarkTheme)
}

@Composable
private fun NavigationContent(
    navController: NavHostController,
    sharedDataViewModel: SharedDataViewModel,
    startDestination: String,
    onToggleDarkMode: () -> Unit = {},
    isDarkTheme: Boolean = false
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Both transitions are None, so screens switch at once with no animation.
    NavHost(
        navController = navController,
        startDestination = startDestination,
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None }
    ) {
        // Each splash exit pops splash inclusively, so Back can never return to it.
        composable("splash") {
            SplashScreen(
                onNavigateToLogin = { navController.navigate("login") { popUpTo("splash") { inclusive = true } } },
                onNavigateToMain = { navController.navigate("main") { popUpTo("splash") { inclusive = true } } },
                onForceUpdate = { navController.navigate("forceupdate") { popUpTo("splash") { inclusive = true } } }
            )
        }

        composable("forceupdate") {
            // Passes this destination's content scope and its back-stack entry on to
            // AppNavigationDestinations.
            AppNavigationDestinations.forceUpdate(this, it)
        }

        composable("login") {
            // Login is popped only on success. The forgot_password and cadastro screens are pushed
            // above it, so their popBackStack lands back on login.
            RealLoginScreen(
                onLoginSuccess = { navController.navigate("main") { popUpTo("login") { inclusive = true } } },
                onForgotPassword = { navController.navigate("forgot_password") },
                onNavigateToCadastro = { navController.navigate("cadastro") }
            )
        }

        composable("forgot_password") {
            ForgotPasswordScreen(
                onBackToLogin = { navController.popBackStack() }
            )
        }

        composable("cadastro") {
            CadastroScreen(
                onBackToLogin = { navController.popBackStack() }
            )
        }

        composable("main") {
            // Both callbacks must store their list before navigating, because routename and
            // datatable read the view model as soon as they are composed.
            RealMapScreen(
                onNavigateToRouteName = { addresses ->
                    sharedDataViewModel.setProcessedData(addresses)
                    navController.navigate("routename")
                },
                onLogout = {
                    scope.launch {
                        // This runs inside the coroutine, so clearAll returns before navigation
                        // starts.
                        TokenManager(context).clearAll()
                        // popUpTo(0) with inclusive pops every entry, so Back from login cannot
                        // reach main again.
                        navController.navigate("login") { popUpTo(0) { inclusive = true } }
                    }
                },
                sharedDataViewModel = sharedDataViewModel,
                onNavigateToDataTable = { rows ->
                    sharedDataViewModel.setProcessedData(rows)
                    navController.navigate("datatable")
                },
                isDarkTheme = isDarkTheme,
                onToggleDarkMode = onToggleDarkMode
            )
        }

        composable("routename") {
            // Reads whatever main or datatable stored before navigating. For example, 5 stored
            // addresses give stopCount 4, and no stored data gives 0 and an empty list.
            RouteNameScreen(
                stopCount = sharedDataViewModel.getProcessedDataValue()?.size?.minus(1) ?: 0,
                sharedData = sharedDataViewModel.getProcessedDataValue() ?: emptyList(),
                sharedViewModel = sharedDataViewModel,
                onDone = { _ ->
                    navController.navigate("main") {
                        // Finishing a route resets the whole stack to a single main entry,
                        // dropping routename and any datatable below it.
                        popUpTo(0) { inclusive = true }
                        // launchSingleTop prevents a second main instance from being stacked if
                        // one is already on top.
                        launchSingleTop = true
                    }
                },
                onDismiss = { navController.popBackStack() }
            )
        }

        composable("datatable") {
            // The table shows whatever list main last stored, or an empty list if nothing was
            // stored.
            RealDataTableScreen(
                data = sharedDataViewModel.getProcessedDataValue() ?: emptyList(),
                onNavigateBack = { navController.popBackStack() },
                sharedViewModel = sharedDataViewModel,
                onNavigateToMap = { addresses ->
                    sharedDataViewModel.setProcessedData(addresses)
                    // The table's rows make a route of their own, not the one of an earlier import.
                    sharedDataViewModel.setServerRouteId("")
                    sharedDataViewModel.setServerRouteName("")
                    navController.navigate("routename")
                }
            )
        }
    }
}
