/*
 * Registration screen. It keeps each field's text in remembered state and passes every edit, the
 * country choice and the final submit to CadastroViewModel through small factory helpers. It shows
 * the view model's error text and loading state. When the view model reports isSuccess, the screen
 * shows a toast and returns to login. The confirm-password field is compared with the password on
 * each recomposition, which drives both its error line and whether the submit button is enabled.
 */
package com.elbelia.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elbelia.app.utils.COUNTRIES
import com.elbelia.app.utils.Country

// ─────────────────────────────────────────────
// Cadastro (criar conta)
// ─────────────────────────────────────────────

@Composable
fun CadastroScreen(
    onBackToLogin: () -> Unit
) {
    val context = LocalContext.current
    val viewModel: CadastroViewModel = viewModel()
    // This is kept as a State object rather than unwrapped with by, because
    // CadastroScreenButtonLabel receives the State itself.
    val uiState = viewModel.uiState.collectAsState()

    val firstName = remember { mutableStateOf("") }
    val lastName = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    // Brasil is the default country. If no entry has that name, the first entry is used, so
    // COUNTRIES must hold at least one country.
    val selectedCountry = remember { mutableStateOf(COUNTRIES.firstOrNull { it.name == "Brasil" } ?: COUNTRIES.first()) }
    val phoneNumber = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    // Each password field has its own visibility flag, so showing one does not show the other.
    val showPassword = remember { mutableStateOf(false) }
    val showConfirm = remember { mutableStateOf(false) }
    val showCountryMenu = remember { mutableStateOf(false) }
    // This requester is attached to the confirm field through focusRequester below. The password
    // field's Next action uses it to move focus there.
    val confirmFocusRequester = remember { FocusRequester() }

    // An empty confirm field is never flagged, so the error appears only once the user starts
    // typing it. For example, password abc123 with confirm abc is flagged, while confirm left
    // empty is not.
    val passwordsDiffer = confirmPassword.value.isNotEmpty() && confirmPassword.value != password.value
    val buttonLabel = CadastroScreenButtonLabel(uiState)

    // Conta criada: volta para o login, onde o usuário entra com a nova conta
    LaunchedEffect(uiState.value.isSuccess) {
        // The effect is keyed on the flag, so it runs again when isSuccess changes. This check
        // skips the first run, where the flag is still false.
        if (uiState.value.isSuccess) {
            Toast.makeText(context, "Conta criada! Faça login.", Toast.LENGTH_LONG).show()
            onBackToLogin()
        }
    }

    AccountForm("Cadastro") {
        // Each onValueChange comes from a factory that receives both the view model and that
        // field's state. The first three fields offer Next on the keyboard but set no keyboard
        // action.
        OutlinedTextField(
            value = firstName.value,
            onValueChange = CadastroScreenFirstNameChange(viewModel, firstName),
            label = { Text("Nome") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = lastName.value,
            onValueChange = CadastroScreenLastNameChange(viewModel, lastName),
            label = { Text("Sobrenome") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            modifier = Modifier.fillMaxWidth()
        )
        // The Email keyboard type only changes the keyboard layout. The format check, which only
        // looks for an @, is done in cadastrar.
        OutlinedTextField(
            value = email.value,
            onValueChange = CadastroScreenEmailChange(viewModel, email),
            label = { Text("Email") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
            modifier = Modifier.fillMaxWidth()
        )

        // País (DDI) + número
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box {
                // The button shows the chosen country's flag and dialling code. Tapping it opens
                // the menu anchored in the same Box.
                OutlinedButton(onClick = { showCountryMenu.value = true }) {
                    Text("${selectedCountry.value.flag} ${selectedCountry.value.code}")
                }
                DropdownMenu(
                    expanded = showCountryMenu.value,
                    onDismissRequest = { showCountryMenu.value = false }
                ) {
                    // The handler is built once per menu composition and shared by every item.
                    // Each item passes its Country to it, then closes the menu.
                    val onCountryChange = CadastroScreenCountryChange(viewModel, selectedCountry)
                    COUNTRIES.forEach { country: Country ->
                        DropdownMenuItem(
                            text = { Text("${country.flag} ${country.name} (${country.code})") },
                            onClick = {
                                onCountryChange(country)
                                showCountryMenu.value = false
                            }
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            // weight(1f) gives the phone field whatever row width is left after the country button
            // and the 8 dp spacer. Its label and supporting text are built from selectedCountry,
            // so they follow the current choice.
            OutlinedTextField(
                value = phoneNumber.value,
                onValueChange = CadastroScreenPhoneChange(viewModel, selectedCountry, phoneNumber),
                label = { CadastroScreenPhoneDigitsLabel(selectedCountry)() },
                supportingText = { CadastroScreenPhoneMaxLabel(selectedCountry)() },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Next),
                modifier = Modifier.weight(1f)
            )
        }

        // The Next action moves focus into the confirm field through confirmFocusRequester. This
        // is needed because the two fields are built separately.
        AccountPasswordField(
            value = password.value,
            onValueChange = CadastroScreenPasswordChange(viewModel, password),
            label = "Senha",
            shown = showPassword,
            imeAction = ImeAction.Next,
            keyboardActions = KeyboardActions(onNext = CadastroScreenFocusConfirm(confirmFocusRequester))
        )
        // The confirm field is built inline rather than with AccountPasswordField, because it also
        // needs isError, supporting text and the focus requester, and that helper takes none of
        // these.
        OutlinedTextField(
            value = confirmPassword.value,
            onValueChange = CadastroScreenConfirmPasswordChange(viewModel, confirmPassword),
            label = { Text("Confirmar senha") },
            singleLine = true,
            isError = passwordsDiffer,
            supportingText = if (passwordsDiffer) {
                { Text("As senhas não coincidem") }
            } else null,
            visualTransformation = if (showConfirm.value) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = { PasswordVisibilityToggle(showConfirm)() },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(confirmFocusRequester)
        )

        // The button below is enabled only when no request is running and the confirm text equals
        // the password. Two empty password fields are equal, so they still enable it, and
        // cadastrar's blank check then reports the missing fields.
        AccountError(uiState.value.errorMessage)

        // The label shows the spinner itself while the account is being created.
        AccountSubmitButton(
            onClick = CadastroScreenSubmit(viewModel, firstName, lastName, email, selectedCountry, phoneNumber, password),
            enabled = !uiState.value.isLoading && confirmPassword.value == password.value
        ) {
            // invoke is called with buttonLabel as its receiver while the button's RowScope is
            // also in scope.
            with(buttonLabel) { invoke() }
        }

        // This leaves without submitting. The remembered field values go away with the screen.
        TextButton(onClick = onBackToLogin) {
            Text("Já tem conta? Entrar")
        }
    }
}
