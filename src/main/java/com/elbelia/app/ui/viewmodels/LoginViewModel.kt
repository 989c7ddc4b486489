/*
 * Runs the login screen's logic. It checks the input, sends a JSON login request with either an
 * email or a normalized phone number through OkHttp, and on success stores the user info, token
 * and password through TokenManager before setting the success flag in a StateFlow the UI
 * observes. Other suspend methods read that stored data on the IO dispatcher to decide whether the
 * user is logged in, whether the token can still be used, or to log in again silently with the
 * saved credentials. initialize must run first, because every storage call goes through the
 * lateinit tokenManager. Failures become Portuguese messages in the UI state instead of thrown
 * exceptions.
 */
package com.elbelia.app.ui.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.elbelia.app.utils.TokenManager
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class LoginViewModel : ViewModel() {
    
    /**
     * Only this class writes the mutable backing flow. Every update copies the current value, so
     * fields that are not named in the copy keep their previous values.
     */
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()
    
    // URL base do servidor
    private val BASE_URL = "https://api.example"
    
    /**
     * Both fields are set only by initialize. Any storage method called earlier throws
     * UninitializedPropertyAccessException, and the checking methods below turn that into their
     * failure result.
     */
    private lateinit var tokenManager: TokenManager
    private lateinit var context: Context
    
    // Cliente HTTP
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain: Interceptor.Chain ->
            val request = chain.request()
            println("🌐 Fazendo requisição para: ${request.url}")
            
            // The interceptor forwards the request unchanged and returns the response as it is. It
            // only logs the URL and the status code.
            val response = chain.proceed(request)
            println("📡 Resposta HTTP: ${response.code}")
            
            response
        }
        .build()
    
    /**
     * One Gson instance both writes LoginRequest and reads LoginResponse. Property names such as
     * device_id and expires_at therefore become the JSON keys as written.
     */
    private val gson = Gson()
    
    /**
     * Calling this again replaces the stored context and creates a new TokenManager.
     */
    fun initialize(context: Context) {
        this.context = context
        this.tokenManager = TokenManager(context)
    }
    
    // Login real com backend
    fun login(emailOrPhone: String, password: String, deviceId: String) {
        // This check runs before any coroutine starts, so blank input never reaches the network
        // and isLoading stays unchanged.
        if (emailOrPhone.isBlank() || password.isBlank()) {
            _uiState.value = _uiState.value.copy(
                errorMessage = "Preencha email/telefone e senha."
            )
            return
        }
        
        viewModelScope.launch {
            // Setting isLoading and clearing the previous error happen before any I/O. Every exit
            // path below sets isLoading back to false.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = "",
                password = password
            )
            
            try {
                println("🔐 Iniciando login para: $emailOrPhone")
                println("📱 Device ID: $deviceId")

                println("✅ Dados antigos limpos")
                
                // Determina se é email ou telefone
                val loginRequest = if (isEmail(emailOrPhone)) {
                    println("📧 Detectado como email")
                    LoginRequest(
                        email = emailOrPhone.lowercase().trim(),
                        phone = null,
                        password = password,
                        device_id = deviceId
                    )
                } else {
                    println("📱 Detectado como telefone")
                    val formattedPhone = formatPhone(emailOrPhone)
                    println("📱 Telefone formatado: $formattedPhone")
                    
                    // Validation runs on the formatted number, so the length limits apply after
                    // non-digits are stripped. return@launch ends only this coroutine, after
                    // isLoading has been reset.
                    if (!isValidPhone(formattedPhone)) {
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            errorMessage = "Número de telefone inválido."
                        )
                        return@launch
                    }
                    
                    LoginRequest(
                        email = null,
                        phone = formattedPhone,
                        password = password,
                        device_id = deviceId
                    )
                }
                
                println("🚀 Fazendo requisição para servidor...")
                // The request runs on the IO dispatcher. Connection failures and timeouts come
                // back as IOException through the catch below.
                val response = makeLoginRequest(loginRequest)
                
                println("📡 Resposta recebida - Status: ${response.code}")
                
                if (response.isSuccessful) {
                    // Reading the body as a string consumes it and closes it. A null body makes
                    // fromJson return null, and the next field access then lands in the generic
                    // exception branch.
                    val responseBody = response.body?.string()
                    println("✅ Resposta do servidor recebida")
                    
                    val loginResponse = gson.fromJson(responseBody, LoginResponse::class.java)
                    
                    // Salva os dados do login no DataStore
                    withContext(Dispatchers.IO) {
                        println("💾 SALVANDO DADOS DO LOGIN...")
                        
                        // Salva informações básicas do usuário
                        tokenManager.saveUserInfo(
                            email = loginResponse.user.email ?: "",
                            name = loginResponse.user.name ?: "",
                            phone = loginResponse.user.phone,
                            userId = loginResponse.user.id,
                            deviceId = deviceId
                        )
                        println("✅ UserInfo salvo no DataStore")
                        
                        // Salva token se existir
                        loginResponse.token?.let { tokenData ->
                            tokenManager.saveToken(
                                token = tokenData.token,
                                expiresAt = tokenData.expires_at ?: "",
                                dailyUses = tokenData.daily_uses,
                                usesRemaining = tokenData.uses_remaining,
                                plan = loginResponse.subscription?.get("plan") ?: "monthly",
                                // An unpaid account's token is stored as inactive, so the subscription gate stays closed.
                                hasActiveToken = tokenData.has_active_token
                            )
                            println("✅ Token salvo no DataStore")
                        }
                        
                        // Salva a senha
                        tokenManager.savePassword(password)
                        println("🔑 Password salvo no DataStore")
                        
                        // Espera 500 ms antes de concluir
                        delay(500)
                    }
                    
                    println("💾 TODOS OS DADOS SALVOS - MARCANDO SUCESSO")
                    
                    // Marca sucesso
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isLoginSuccessful = true
                    )
                } else {
                    println("❌ Erro HTTP: ${response.code}")
                    response.close()
                    handleLoginError(response.code)
                }
                
            } catch (e: Exception) {
                println("💥 Exceção capturada: ${e.message}")
                e.printStackTrace()
                handleException(e)
            }
        }
    }
    
    // Verifica se usuário já está logado
    suspend fun checkExistingLogin(): Boolean {
        // The result is true whenever any user info is stored, whatever the token's state. Storage
        // errors count as not logged in.
        return withContext(Dispatchers.IO) {
            try {
                val userInfo = tokenManager.getUserInfo()
                println("🔍 userInfo encontrado: ${userInfo != null}")
                userInfo != null
            } catch (e: Exception) {
                println("❌ Erro em checkExistingLogin: ${e.message}")
                false
            }
        }
    }
    
    // Busca dados de usuário salvos (usuário, token e senha)
    suspend fun getSavedUserData(): SavedUserData? {
        // The result is null only when no user info exists. The token and the password can each be
        // null on their own, and subscriptionInfo is always null here.
        return withContext(Dispatchers.IO) {
            try {
                val userInfo = tokenManager.getUserInfo()
                if (userInfo != null) {
                    val tokenInfo = tokenManager.getToken()
                    val savedPassword = tokenManager.getPassword()
                    
                    SavedUserData(
                        userInfo = userInfo,
                        tokenInfo = tokenInfo,
                        subscriptionInfo = null,
                        savedPassword = savedPassword
                    )
                } else null
            } catch (e: Exception) {
                println("❌ Erro ao buscar dados salvos: ${e.message}")
                null
            }
        }
    }
    
    // Verifica se token ainda é válido localmente
    suspend fun checkTokenValidity(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val tokenInfo = tokenManager.getToken() ?: return@withContext false
                
                // These local checks can reject a token before isTokenValid is consulted. For
                // example, usesRemaining 0 returns false even when the token has not expired.
                if (tokenInfo.usesRemaining <= 0 || !tokenInfo.hasActiveToken) {
                    return@withContext false
                }
                
                tokenManager.isTokenValid()
            } catch (e: Exception) {
                println("❌ Erro ao verificar token: ${e.message}")
                false
            }
        }
    }
    
    // Faz re-login silencioso usando dados salvos
    suspend fun performSilentRelogin(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // Both a stored user and a stored password are required. Without either one the
                // method returns false without any network call.
                val userInfo = tokenManager.getUserInfo() ?: return@withContext false
                val savedPassword = tokenManager.getPassword() ?: return@withContext false
                
                println("🔄 Fazendo re-login silencioso...")
                
                // Limpa apenas o token, mantém dados do usuário
                tokenManager.clearTokenOnly()
                
                // Tenta fazer login com dados salvos
                val loginRequest = LoginRequest(
                    email = userInfo.email,
                    phone = null,
                    password = savedPassword,
                    device_id = userInfo.deviceId
                )
                
                val loginJson = gson.toJson(loginRequest)
                val requestBody = loginJson.toRequestBody("application/json".toMediaType())
                
                val request = Request.Builder()
                    .url("$BASE_URL/login")
                    .post(requestBody)
                    .build()
                
                val response = client.newCall(request).execute()
                
                // Success is based only on the HTTP status. The result is true even when the
                // response carries no token and nothing new is saved.
                if (response.isSuccessful) {
                    val loginResponse = gson.fromJson(response.body?.string(), LoginResponse::class.java)
                    loginResponse.token?.let { tokenData ->
                        tokenManager.saveToken(
                            token = tokenData.token,
                            expiresAt = tokenData.expires_at ?: "",
                            dailyUses = tokenData.daily_uses,
                            usesRemaining = tokenData.uses_remaining,
                            plan = loginResponse.subscription?.get("plan") ?: "monthly",
                            hasActiveToken = tokenData.has_active_token
                        )
                    }
                    println("✅ Re-login silencioso bem-sucedido")
                    true
                } else {
                    println("❌ Re-login falhou - Status: ${response.code}")
                    response.close()
                    false
                }
                
            } catch (e: Exception) {
                println("❌ Erro no re-login silencioso: ${e.message}")
                false
            }
        }
    }
    
    // Faz a requisição real para o servidor
    private suspend fun makeLoginRequest(loginData: LoginRequest): Response {
        // The returned Response is still open. The caller must read its body or close it, as both
        // branches in login do.
        return withContext(Dispatchers.IO) {
            val json = gson.toJson(loginData)
            val requestBody = json.toRequestBody("application/json".toMediaType())
            
            val request = Request.Builder()
                .url("$BASE_URL/login")
                .post(requestBody)
                .build()
            
            client.newCall(request).execute()
        }
    }
    
    // Utilitários
    private fun isEmail(input: String): Boolean = input.contains("@")
    
    /**
     * A number starting with "+" keeps only its digits and the plus sign. Otherwise all non-digits
     * are removed, and an 11-digit result whose third digit is '9' loses that digit. For example,
     * "(11) 98765-4321" becomes "11987654321" and then "1187654321".
     */
    private fun formatPhone(phone: String): String {
        return if (phone.startsWith("+")) {
            phone.replace(Regex("[^\\d+]"), "")
        } else {
            val cleanPhone = phone.replace(Regex("[^\\d]"), "")
            if (cleanPhone.length == 11 && cleanPhone[2] == '9') {
                cleanPhone.substring(0, 2) + cleanPhone.substring(3)
            } else {
                cleanPhone
            }
        }
    }
    
    /**
     * For example, "+5511987654321" has 14 characters and passes the 8..16 limit. "1187654321" has
     * 10 digits and passes, while a 9-digit local number fails.
     */
    private fun isValidPhone(phone: String): Boolean {
        return if (phone.startsWith("+")) {
            phone.length in 8..16
        } else {
            phone.length in 10..11
        }
    }
    
    /**
     * Socket timeouts after the 30-second limits are IOExceptions too, so they get the connection
     * message. Parsing and storage errors get the generic one.
     */
    private fun handleException(e: Exception) {
        val errorMessage = when (e) {
            is IOException -> "Erro de conexão. Verifique sua internet."
            else -> "Erro inesperado. Tente novamente."
        }
        
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            errorMessage = errorMessage
        )
    }
    
    private fun handleLoginError(statusCode: Int) {
        val errorMessage = when (statusCode) {
            // Both 401 and 404 give the same wrong-credentials text. Every other code, including
            // 400 and 5xx, falls to the generic server message.
            401, 404 -> "Telefone não cadastrado ou senha incorreta.\nEsqueceu a senha? Clique em \"Esqueceu sua senha\""
            429 -> "Muitas tentativas. Aguarde um momento."
            else -> "Erro no servidor. Tente novamente."
        }
        
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            errorMessage = errorMessage
        )
    }
    
    // Verifica status completo do usuário
    suspend fun checkUserStatus(): UserStatus {
        return withContext(Dispatchers.IO) {
            try {
                val userInfo = tokenManager.getUserInfo()
                val tokenInfo = tokenManager.getToken()
                
                // The branches are checked in order, so an expired token is reported before the
                // credit count is looked at. Expiry and zero remaining uses both map to
                // TOKEN_EXPIRED. Unlike checkTokenValidity, hasActiveToken is not checked here.
                when {
                    userInfo == null -> {
                        // Usuário nunca se logou
                        UserStatus.NOT_LOGGED_IN
                    }
                    tokenInfo == null -> {
                        // Logado, mas sem token
                        UserStatus.NEEDS_PAYMENT
                    }
                    !tokenManager.isTokenValid() -> {
                        // Token expirado
                        UserStatus.TOKEN_EXPIRED
                    }
                    tokenInfo.usesRemaining <= 0 -> {
                        // Créditos acabaram
                        UserStatus.TOKEN_EXPIRED
                    }
                    else -> {
                        // Tudo OK
                        UserStatus.LOGGED_IN_VALID
                    }
                }
            } catch (e: Exception) {
                println("❌ Erro ao verificar status: ${e.message}")
                // Any storage error is reported as not logged in, the same as a first launch.
                UserStatus.NOT_LOGGED_IN
            }
        }
    }
    
    fun clearError() {
        // Only the message is cleared. Loading and success flags stay as they are.
        _uiState.value = _uiState.value.copy(errorMessage = "")
    }
    
    private fun clearStoredData() {
        // The clear runs in a coroutine that is launched and not awaited, so the caller returns
        // before the data has been removed.
        viewModelScope.launch {
            tokenManager.clearAll()
            println("🗑️ Dados limpos do DataStore")
        }
    }
}
