/*
 * Login screen. It keeps the typed credentials locally and sends them to LoginViewModel together
 * with a device id read through TokenManager. It calls onLoginSuccess once the view model reports
 * success. The view model is initialized with the context on first composition, before any login
 * can run. Each edit clears the view model's error, and the button shows a spinner and is disabled
 * while a request is loading.
 */
package com.elbelia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elbelia.app.ui.viewmodels.LoginViewModel
import com.elbelia.app.utils.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// ─────────────────────────────────────────────
// Login
// ─────────────────────────────────────────────

@Composable
fun RealLoginScreen(
    onLoginSuccess: () -> Unit,
    onForgotPassword: () -> Unit,
    onNavigateToCadastro: () -> Unit
) {
    val context = LocalContext.current
    val viewModel: LoginViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsState()
    // This TokenManager belongs to the screen and is used here only to get or create the device
    // id.
    val tokenManager = remember { TokenManager(context) }
    val scope = rememberCoroutineScope()

    var emailOrPhone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    val showPassword = remember { mutableStateOf(false) }

    // The view model keeps its TokenManager from initialize, which must run before login.
    remember(viewModel) {
        // Because the block is keyed on the view model, it runs once per view model instance
        // rather than on every recomposition. The true result exists only because remember must
        // return a value.
        viewModel.initialize(context)
        true
    }

    // Keyed on the flag, so onLoginSuccess runs when it turns true. The first run with false does
    // nothing.
    LaunchedEffect(uiState.isLoginSuccessful) {
        if (uiState.isLoginSuccessful) {
            onLoginSuccess()
        }
    }

    AccountForm("MB Organizador", titleSize = 32.sp, subtitle = "Entre com seu email ou telefone") {
        // The Email keyboard is shown although a phone number is also accepted. The text goes to
        // login exactly as typed.
        OutlinedTextField(
            value = emailOrPhone,
            onValueChange = {
                emailOrPhone = it
                viewModel.clearError()
            },
            label = { Text("Email ou telefone") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth()
        )
        AccountPasswordField(
            value = password,
            onValueChange = {
                password = it
                viewModel.clearError()
            },
            label = "Senha",
            shown = showPassword
        )

        AccountError(uiState.errorMessage)

        AccountSubmitButton(
            onClick = {
                scope.launch {
                    // getOrCreateDeviceId blocks on the DataStore, so it runs off the main thread.
                    val deviceId = withContext(Dispatchers.IO) { tokenManager.getOrCreateDeviceId() }
                    // login is called on the screen's scope once the id has been read, so every
                    // attempt sends this device's id.
                    viewModel.login(emailOrPhone, password, deviceId)
                }
            },
            enabled = !uiState.isLoading,
            loading = uiState.isLoading
        ) {
            Text("Entrar", fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }

        // Both links only call the navigation callbacks and leave the typed credentials untouched.
        TextButton(onClick = onForgotPassword) {
            Text("Esqueceu sua senha?")
        }
        TextButton(onClick = onNavigateToCadastro) {
            Text("Não tem conta? Criar conta")
        }
    }
}
