/*
 * Validates the registration fields in a fixed order. If they all pass, it posts them as JSON to
 * the register endpoint with OkHttp and publishes loading, success and error text through one
 * StateFlow of CadastroUiState. A failed check only sets errorMessage and returns before any
 * request is made. The request runs on the IO dispatcher inside viewModelScope. Error text from
 * the server is taken from the body's "error" field when that field is a string, and a fixed
 * message is used otherwise.
 */
package com.elbelia.app.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elbelia.app.utils.COUNTRIES
import com.elbelia.app.utils.Constants
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class CadastroViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(CadastroUiState())
    val uiState: StateFlow<CadastroUiState> = _uiState.asStateFlow()

    /**
     * One client is shared by this view model's requests, with 30 s connect, read and write
     * timeouts. A timeout throws inside the request and ends in the connection-error catch below.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()

    /**
     * Returns the "error" value only when the body parses as a JSON object and that value is a
     * string. Anything else gives null, and so does any exception from parsing or lookup, since
     * these are caught.
     */
    private fun tryParseError(body: String?): String? {
        return try {
            val map = gson.fromJson(body, Map::class.java)
            map["error"] as? String
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Only errorMessage is emptied. isLoading and isSuccess keep their values.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = "")
    }

    fun cadastrar(
        firstName: String,
        lastName: String,
        email: String,
        countryCode: String,
        phone: String,
        password: String
    ) {
        // isBlank also rejects text that is only spaces, so a name of three spaces fails here.
        // Trimming is applied only when the body is built.
        if (firstName.isBlank() || lastName.isBlank() || email.isBlank() || phone.isBlank() || password.isBlank()) {
            _uiState.value = _uiState.value.copy(errorMessage = "Preencha todos os campos.")
            return
        }
        // Only the presence of an @ is checked, so a value such as a@ passes.
        if (!email.contains("@")) {
            _uiState.value = _uiState.value.copy(errorMessage = "Email inválido.")
            return
        }
        // A code not found in COUNTRIES skips the length check. Only the minimum is tested here,
        // and the message quotes both limits. phone.length counts every character, so with a
        // minDigits of 10, a 9-character number fails.
        val country = COUNTRIES.firstOrNull { it.code == countryCode }
        if (country != null && phone.length < country.minDigits) {
            _uiState.value = _uiState.value.copy(
                errorMessage = "O número deve ter entre ${country.minDigits} e ${country.maxDigits} dígitos."
            )
            return
        }
        // The password is measured untrimmed, so five letters plus a space reaches 6 and passes.
        if (password.length < 6) {
            _uiState.value = _uiState.value.copy(errorMessage = "A senha deve ter pelo menos 6 caracteres.")
            return
        }

        viewModelScope.launch {
            // isLoading is set only after every check has passed, and each outcome below sets it
            // back to false.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = "")
            try {
                // name joins the trimmed first and last names with one space. email is lowercased
                // and trimmed. phone, country_code and password are sent as given.
                val bodyMap = mapOf(
                    "first_name" to firstName.trim(),
                    "last_name" to lastName.trim(),
                    "name" to "${firstName.trim()} ${lastName.trim()}",
                    "email" to email.lowercase().trim(),
                    "country_code" to countryCode,
                    "phone" to phone,
                    "password" to password
                )
                val body = gson.toJson(bodyMap).toRequestBody("application/json".toMediaType())
                val request = Request.Builder()
                    .url(Constants.EP_REGISTER)
                    .post(body)
                    .build()

                // The blocking execute runs off the main thread. use closes the response once the
                // code and the body text have been read, and the body is read into a String so it
                // can be used after the response is closed.
                val (code, responseBody) = withContext(Dispatchers.IO) {
                    client.newCall(request).execute().use { it.code to it.body?.string() }
                }

                // Any 2xx code counts as success, and the response body is not read for it.
                if (code in 200..299) {
                    _uiState.value = _uiState.value.copy(isLoading = false, isSuccess = true)
                } else {
                    // Every error code tries the server's text first, and only the fallback
                    // differs. For example, a 409 whose body has no string "error" field shows the
                    // already-registered message.
                    val err = when (code) {
                        409 -> tryParseError(responseBody) ?: "Email ou telefone já cadastrado."
                        else -> tryParseError(responseBody) ?: "Erro ao criar conta. Tente novamente."
                    }
                    _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = err)
                }
            } catch (_: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = "Erro de conexão. Verifique sua internet."
                )
            }
        }
    }
}
