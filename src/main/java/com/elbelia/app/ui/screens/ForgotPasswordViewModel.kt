/*
 * Drives a two-step password reset: solicitarCodigo posts the email or phone to request a code and
 * moves the state to step 2, then redefinirSenha posts the same identifier with the code and new
 * password and sets success or an error. All results flow through the single uiState flow. Each
 * method updates it by copying the current value, so fields it does not name keep their values.
 * Network calls run on the IO dispatcher inside viewModelScope, and any thrown exception becomes a
 * generic connection message.
 */
package com.elbelia.app.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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

class ForgotPasswordViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(ForgotPasswordUiState())
    val uiState: StateFlow<ForgotPasswordUiState> = _uiState.asStateFlow()

    /**
     * One client serves both requests; a connect, read or write stall longer than 30 seconds
     * throws, and the callers' catch blocks turn that into the connection error.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()

    /**
     * Any input containing an @ is sent as an email; everything else goes through phone
     * normalization.
     */
    private fun isEmail(input: String) = input.contains("@")

    // Mantém só os dígitos e remove o 9 móvel de números com 11 dígitos
    private fun normalizePhone(phone: String): String {
        // For example, "(11) 98765-4321" becomes "11987654321", which has 11 digits with a 9 at
        // index 2, so the result is "1187654321".
        var digits = phone.replace(Regex("[^\\d]"), "")
        if (digits.length == 11 && digits[2] == '9') {
            digits = digits.substring(0, 2) + digits.substring(3)
        }
        return digits
    }

    /**
     * Reads the "error" string from a JSON object body; a null or malformed body, or a missing or
     * non-string field, yields null so the caller falls back to its default text.
     */
    private fun tryParseError(body: String?): String? {
        return try {
            val map = gson.fromJson(body, Map::class.java)
            map["error"] as? String
        } catch (_: Exception) {
            null
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = "")
    }

    fun solicitarCodigo(emailOrPhone: String) {
        // Blank input is rejected before any coroutine starts, so loading never turns on.
        if (emailOrPhone.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "Preencha o email ou telefone.")
            return
        }

        viewModelScope.launch {
            // Every later path resets loading to false: the phone length check, the step change
            // and the catch.
            _uiState.value = _uiState.value.copy(loading = true, error = "")
            try {
                val bodyMap: Map<String, String> = if (isEmail(emailOrPhone)) {
                    mapOf("email" to emailOrPhone.lowercase().trim())
                } else {
                    val phone = normalizePhone(emailOrPhone)
                    // Only the normalized form is checked, so an 11-digit number with a 9 at index
                    // 2 passes while other 11-digit numbers are refused.
                    if (phone.length != 10) {
                        _uiState.value = _uiState.value.copy(
                            loading = false,
                            error = "Telefone deve ter 10 dígitos (DDD + 8 dígitos)."
                        )
                        return@launch
                    }
                    mapOf("phone" to phone)
                }

                val json = gson.toJson(bodyMap)
                val body = json.toRequestBody("application/json".toMediaType())
                val request = Request.Builder()
                    .url("https://service.example/forgot-password")
                    .post(body)
                    .build()

                // Qualquer resposta do servidor avança para o passo 2;
                // erros de conexão/timeout caem no catch
                withContext(Dispatchers.IO) {
                    client.newCall(request).execute().close()
                }

                _uiState.value = _uiState.value.copy(step = 2, loading = false)

            } catch (_: Exception) {
                _uiState.value = _uiState.value.copy(
                    loading = false,
                    error = "Erro de conexão. Verifique sua internet."
                )
            }
        }
    }

    fun redefinirSenha(emailOrPhone: String, code: String, newPassword: String) {
        if (code.isBlank() || newPassword.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "Preencha todos os campos.")
            return
        }

        if (newPassword.length < 6) {
            _uiState.value = _uiState.value.copy(error = "A nova senha deve ter pelo menos 6 caracteres.")
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(loading = true, error = "")
            try {
                // Email and phone are handled as in solicitarCodigo, but no length check is
                // applied to the phone here.
                val bodyMap: Map<String, String> = if (isEmail(emailOrPhone)) {
                    mapOf(
                        "email" to emailOrPhone.lowercase().trim(),
                        "code" to code,
                        "new_password" to newPassword
                    )
                } else {
                    mapOf(
                        "phone" to normalizePhone(emailOrPhone),
                        "code" to code,
                        "new_password" to newPassword
                    )
                }

                val json = gson.toJson(bodyMap)
                val body = json.toRequestBody("application/json".toMediaType())
                val request = Request.Builder()
                    .url("https://service.example/reset-password")
                    .post(body)
                    .build()

                val response = withContext(Dispatchers.IO) {
                    client.newCall(request).execute()
                }

                if (response.isSuccessful) {
                    _uiState.value = _uiState.value.copy(loading = false, success = true)
                } else {
                    // A 400 always gets the fixed invalid-or-expired text; other failing codes
                    // show the server's error field when present, else the generic reset message.
                    val err = when (response.code) {
                        400 -> "Código inválido ou expirado."
                        else -> tryParseError(response.body?.string()) ?: "Erro ao redefinir senha."
                    }
                    _uiState.value = _uiState.value.copy(loading = false, error = err)
                }
                // Closing comes after the error body has been read, since reading it needs the
                // open response.
                response.close()

            } catch (_: Exception) {
                _uiState.value = _uiState.value.copy(
                    loading = false,
                    error = "Erro de conexão. Verifique sua internet."
                )
            }
        }
    }

    /**
     * Returns to the first step and clears the message; loading and success keep their current
     * values.
     */
    fun voltarStep1() {
        _uiState.value = _uiState.value.copy(step = 1, error = "")
    }
}
