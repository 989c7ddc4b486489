/*
 * Decides at app start where the user should go, and provides the screen shown when an update is
 * required. The splash screen's one-shot effect runs its checks in order: a remote minimum-version
 * check, the stored user info, the device id, and then a server token refresh. Each step writes a
 * status message that the spinner's caption shows. A date helper and a version comparer support
 * the offline cache check and the update check. The refresh call is wrapped so that any exception
 * it throws is read as being offline.
 */
package com.elbelia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elbelia.app.models.RefreshTokenResponse
import com.elbelia.app.ui.viewmodels.LoginViewModel
import com.elbelia.app.utils.TokenManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Turns a stored expiry value into epoch milliseconds, or null when no supported form matches. The
 * outer try makes any unexpected error also yield null instead of throwing to the splash flow.
 */
private fun parseExpirationDate(expiresAt: String): Long? {
    return try {
        println("🔍 Parseando data: '$expiresAt'")

        // ✅ Tentar parsear como timestamp Unix (milissegundos)
        val timestamp = expiresAt.toLongOrNull()
        // A purely numeric string is taken as milliseconds as-is, so "1735689599999" returns
        // unchanged. No date pattern is tried for it.
        if (timestamp != null) {
            println("✅ É timestamp direto: $timestamp")
            return timestamp
        }

        // ✅ Tentar vários formatos de data
        val formats = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",    // 2025-12-31T23:59:59.999Z
            "yyyy-MM-dd'T'HH:mm:ss'Z'",        // 2025-12-31T23:59:59Z
            "yyyy-MM-dd'T'HH:mm:ss.SSS",       // 2025-12-31T23:59:59.999
            "yyyy-MM-dd'T'HH:mm:ss",           // 2025-12-31T23:59:59
            "yyyy-MM-dd HH:mm:ss",             // 2025-12-31 23:59:59
        )

        // Patterns are tried longest first. SimpleDateFormat.parse(String) need not consume the
        // whole input, so a shorter pattern listed earlier would match a value with milliseconds
        // and silently drop them.
        for (format in formats) {
            try {
                val sdf = SimpleDateFormat(format, Locale.getDefault())
                // The quoted 'Z' is only a literal, not a zone. Setting UTC here makes every
                // pattern, including those without 'Z', read the time as UTC rather than device
                // local time.
                sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
                val date = sdf.parse(expiresAt)
                if (date != null) {
                    println("✅ Parseado com formato '$format': ${date.time}")
                    return date.time
                }
            } catch (e: Exception) {
                // Continuar tentando outros formatos
            }
        }

        println("❌ Nenhum formato funcionou")
        null
    } catch (e: Exception) {
        println("❌ Erro ao parsear data: $e")
        e.printStackTrace()
        null
    }
}

@Composable
fun ForceUpdateScreen() {
    // The context is captured during composition because the click lambda runs later, outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.padding(32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("🔄", fontSize = 64.sp)
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                "Atualização necessária",
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                "Uma nova versão do MB Organizador está disponível. Atualize para continuar.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(32.dp))
            // The click opens the app's store listing through an ACTION_VIEW intent.
            Button(
                onClick = {
                    val intent = android.content.Intent(
                        android.content.Intent.ACTION_VIEW,
                        android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.elbelia.app")
                    )
                    context.startActivity(intent)
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Aguardando novo APK...")
            }
        }
    }
}

@Composable
fun SplashScreen(
    onNavigateToLogin: () -> Unit,
    onNavigateToMain: () -> Unit,
    onForceUpdate: () -> Unit = {}
) {
    val context = LocalContext.current
    // The view model is scoped to the hosting owner, so it survives recomposition of this screen.
    val viewModel: LoginViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
    // Remembered so a recomposition does not create a new manager while the effect is still
    // running.
    val tokenManager = remember { TokenManager(context) }

    // Observable state: each assignment inside the effect recomposes the caption Text at the
    // bottom.
    var statusMessage by remember { mutableStateOf("Iniciando aplicativo...") }

    // Keyed on Unit, so the sequence runs once when the screen enters composition. Each
    // return@LaunchedEffect ends it after exactly one navigation callback.
    LaunchedEffect(Unit) {
        viewModel.initialize(context)
        // This and the later short delays only keep each status message on screen long enough to
        // be read.
        delay(1000)

        // ✅ Verificar versão mínima antes de continuar
        try {
            val versionJson = withContext(kotlinx.coroutines.Dispatchers.IO) {
                java.net.URL("https://app-updates.example/version-check").readText()
            }
            val json = org.json.JSONObject(versionJson)
            // Defaults make a response without these keys impose no minimum and no forced update.
            val minimumVersion = json.optString("minimum_version", "0.0.0")
            val forceUpdate = json.optBoolean("force_update", false)
            val currentVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0.0.0"

            println("🔍 Version check: current=$currentVersion minimum=$minimumVersion force=$forceUpdate")

            // force_update wins regardless of version. For example, current "1.2" against minimum
            // "1.10.0" is lower, so the update path is taken.
            if (forceUpdate || isVersionLower(currentVersion, minimumVersion)) {
                statusMessage = "Atualização necessária!"
                onForceUpdate()
                return@LaunchedEffect
            }
        } catch (e: Exception) {
            println("⚠️ Version check falhou: $e")
        }

        // Any exception in the steps below lands in the final catch, which still sends the user to
        // the main screen.
        try {
            println("🔍 SplashScreen - INÍCIO DA VERIFICAÇÃO")

            // ✅ ETAPA 1: Verificar UserInfo
            statusMessage = "Verificando login..."
            delay(500)

            // Missing user info or a missing device id both end at login, because the server
            // refresh below needs both.
            val userInfo = tokenManager.getUserInfo()
            if (userInfo == null) {
                println("❌ Sem UserInfo - Indo para Login")
                statusMessage = "Login necessário..."
                delay(500)
                onNavigateToLogin()
                return@LaunchedEffect
            }

            println("✅ UserInfo encontrado: ${userInfo.email}")

            // ✅ ETAPA 2: Verificar DeviceID
            statusMessage = "Verificando dispositivo..."
            delay(500)

            val deviceId = tokenManager.getDeviceId()
            if (deviceId == null) {
                println("⚠️ Sem DeviceID - precisa fazer login")
                statusMessage = "Login necessário..."
                delay(500)
                onNavigateToLogin()
                return@LaunchedEffect
            }
            // Only the first ten characters are logged.
            println("📱 DeviceID encontrado: ${deviceId.take(10)}...")

            // ✅ ETAPA 3: Verificar Token
            statusMessage = "Verificando token..."
            delay(500)

            println("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501")
            println("🔍 VERIFICANDO TOKEN LOCAL")
            val token = tokenManager.getTokenNow()
            val expiresAtString = tokenManager.getTokenExpiresAt()

            // Logs only whether a token exists and its length, never its value.
            println("📊 Token atual: ${if (token.isNullOrEmpty()) "VAZIO" else "EXISTS (${token.length} chars)"}")
            println("📊 ExpiresAt: $expiresAtString")

            statusMessage = "Verificando acesso..."
            delay(500)

            // ✅ ETAPA 4: Verificar com servidor
            println("🔄 Consultando servidor para validar token...")
            // The declaration sits outside the try so the value can be used after the catch. The
            // catch always returns, so the value is assigned whenever later code reads it.
            val response: RefreshTokenResponse?
            try {
                response = refreshTokenWithDeviceId(userInfo.email, deviceId)
            } catch (e: Exception) {
                // ✅ Sem internet — verificar token em cache com validade real
                println("❌ Sem internet: ${e.message}")

                // The cached token counts only if both strings are non-empty and the expiry parses
                // to a time still in the future. An unparseable expiry counts as invalid.
                val hasValidToken = !token.isNullOrEmpty() && !expiresAtString.isNullOrEmpty() &&
                        parseExpirationDate(expiresAtString)?.let { System.currentTimeMillis() < it } == true

                // Both branches end on the main screen; only the status text differs.
                if (!hasValidToken) {
                    println("❌ Offline e sem token válido")
                    statusMessage = "Sem conexão..."
                    delay(500)
                    onNavigateToMain()
                } else {
                    // ✅ Sem internet mas tem token válido em cache — deixar entrar
                    println("⚠️ Offline — usando token local válido")
                    statusMessage = "Modo offline"
                    delay(500)
                    onNavigateToMain()
                }
                return@LaunchedEffect
            }

            // A null response is handled the same way as a response without an active token.
            if (response != null && response.hasActiveToken) {
                println("✅ Servidor confirmou token ativo!")

                // Null fields are stored as empty strings, zero counts and the "monthly" plan, so
                // saveToken never receives nulls.
                tokenManager.saveToken(
                    token = response.token ?: "",
                    expiresAt = response.expiresAt ?: "",
                    dailyUses = response.dailyUses ?: 0,
                    usesRemaining = response.usesRemaining ?: 0,
                    plan = response.plan ?: "monthly"
                )
                println("💾 Token atualizado do servidor")
                statusMessage = "Acesso confirmado!"

                statusMessage = "Verificando correções de endereço..."
                // Failures in the annotation sync are only logged, so they cannot block navigation
                // to the main screen.
                try {
                    val dbManager = com.elbelia.app.database.DatabaseManager(context)
                    val annotationManager = com.elbelia.app.utils.AnnotationManager(
                        context, tokenManager, dbManager.database
                    )
                    val ann = tokenManager.getRegion()
                    // The three parts of the stored region are passed positionally to
                    // syncFromServer. With no stored region, the sync is skipped.
                    if (ann != null) {
                        annotationManager.syncFromServer(ann.first, ann.second, ann.third)
                        statusMessage = "Correções atualizadas!"
                    }
                } catch (e: Exception) {
                    println("⚠️ Sync annotations falhou: ${e.message}")
                }

                delay(300)
                onNavigateToMain()

            } else {
                // The server answered but reported no active token, so the cached token is dropped
                // before entering the main screen.
                println("❌ Servidor: sem token ativo — limpando cache local")
                statusMessage = "Acesso não encontrado..."
                delay(500)

                // ✅ Limpar apenas o cache de token
                tokenManager.clearTokenOnly()

                onNavigateToMain()
            }

        } catch (e: Exception) {
            println("❌ Erro no SplashScreen: $e")
            e.printStackTrace()
            statusMessage = "Erro ao carregar dados..."
            delay(500)
            onNavigateToMain()
        }
    }

    // UI do Splash
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                "MB Organizador",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                "© Ana Souza. Todos os direitos reservados.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )
            Spacer(modifier = Modifier.height(32.dp))

            // The spinner has no progress value and runs for as long as the effect is working.
            CircularProgressIndicator()

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                statusMessage,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp
            )
        }
    }
}

// ✅ Compara versões no formato "X.Y.Z" (major.minor.patch)
private fun isVersionLower(current: String, minimum: String): Boolean {
    // Parts that are not numbers become 0, so "1.2-beta" compares as 1.2.0.
    val parse = { v: String -> v.split(".").map { it.toIntOrNull() ?: 0 } }
    val c = parse(current)
    val m = parse(minimum)
    for (i in 0..2) {
        val cv = c.getOrElse(i) { 0 }
        val mv = m.getOrElse(i) { 0 }
        if (cv < mv) return true
        if (cv > mv) return false
    }
    return false
}

private suspend fun refreshTokenWithDeviceId(
    email: String,
    deviceId: String
): com.elbelia.app.models.RefreshTokenResponse? {
    // Exceptions are not caught here. They propagate to the splash flow, which treats any of them
    // as having no connection.
    return com.elbelia.app.utils.RefreshTokenHelper.refreshToken(email, deviceId)
}
