/*
 * Two-step password recovery, driven by the view model's step. Step 1 takes an email or phone and
 * asks for a code. Any other step takes the code and a new password and resets it. The typed texts
 * live in this composable, so the step 1 value is still there for the step 2 prompt and request.
 * When the view model sets success, the screen shows a toast and returns to login.
 */
package com.elbelia.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

// ─────────────────────────────────────────────
// Recuperar senha: 1) pedir código  2) código + nova senha
// ─────────────────────────────────────────────

@Composable
fun ForgotPasswordScreen(
    onBackToLogin: () -> Unit
) {
    val context = LocalContext.current
    val viewModel: ForgotPasswordViewModel = viewModel()
    // Delegating with by reads the latest state on each recomposition, so every branch below
    // follows step, loading and error.
    val uiState by viewModel.uiState.collectAsState()

    // This value is kept through both steps, because redefinirSenha sends it again together with
    // the code.
    var emailOrPhone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    val showPassword = remember { mutableStateOf(false) }

    // Senha redefinida: volta para o login
    LaunchedEffect(uiState.success) {
        // The effect is keyed on success, and this check skips its first run, where success is
        // false.
        if (uiState.success) {
            Toast.makeText(context, "Senha redefinida! Faça login com a nova senha.", Toast.LENGTH_LONG).show()
            onBackToLogin()
        }
    }

    AccountForm("Recuperar senha") {
        // Any step value other than 1 falls to the else branch and shows the code and new-password
        // fields.
        if (uiState.step == 1) {
            Text(
                "Informe seu email ou telefone para receber um código.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            // clearError runs on every edit, so an earlier error disappears as soon as the user
            // changes the text.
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
        } else {
            // The prompt repeats the value typed in step 1, which is still held in emailOrPhone.
            Text(
                "Digite o código recebido em $emailOrPhone e a nova senha.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            OutlinedTextField(
                value = code,
                onValueChange = {
                    code = it
                    viewModel.clearError()
                },
                label = { Text("Código") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth()
            )
            // The default ImeAction is used, so the keyboard offers no Next or Done step here.
            AccountPasswordField(
                value = newPassword,
                onValueChange = {
                    newPassword = it
                    viewModel.clearError()
                },
                label = "Nova senha",
                shown = showPassword
            )
        }

        AccountError(uiState.error)

        // The click sends the request that belongs to the current step. For example, in step 2 it
        // sends the email or phone, the code and the new password together.
        AccountSubmitButton(
            onClick = {
                if (uiState.step == 1) {
                    viewModel.solicitarCodigo(emailOrPhone)
                } else {
                    viewModel.redefinirSenha(emailOrPhone, code, newPassword)
                }
            },
            enabled = !uiState.loading,
            loading = uiState.loading
        ) {
            // While loading, the button shows the spinner in place of this text and is disabled.
            Text(if (uiState.step == 1) "Enviar código" else "Redefinir senha", fontSize = 16.sp)
        }

        // Voltar appears only in step 2. The code and new password stay in their remembered fields
        // when the user goes back.
        if (uiState.step == 2) {
            TextButton(onClick = { viewModel.voltarStep1() }) {
                Text("Voltar")
            }
        }
        // This returns to login from either step without calling the view model.
        TextButton(onClick = onBackToLogin) {
            Text("Voltar ao login")
        }
    }
}
