/*
 * Wraps the app's preferences DataStore, reached through context.dataStore, as a typed store for
 * the session token and its usage counters, the signed-in user, a pending PIX payment, map and
 * navigation preferences, the chosen region and sync timestamps. Getters take a one-off snapshot
 * with data.first(), while tokenFlow keeps emitting as the store changes. Each setter runs one
 * edit transaction, so fields written by the same call are saved together. Most methods suspend,
 * but getOrCreateDeviceId and getUserInfo use runBlocking and hold the calling thread until the
 * DataStore work ends.
 */
package com.elbelia.app.utils

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Holds only the Context; all persisted state sits in DataStore, and the companion's cache fields
 * are shared by every instance.
 */
class TokenManager(private val context: Context) {

    companion object {
        /**
         * These name strings are the stored identifiers, so renaming one leaves values already
         * saved under the old name unreachable on existing installs.
         */
        internal val TOKEN_KEY = stringPreferencesKey("user_token")
        internal val EXPIRES_AT_KEY = stringPreferencesKey("token_expires_at")
        internal val DAILY_USES_KEY = intPreferencesKey("daily_uses")
        internal val USES_REMAINING_KEY = intPreferencesKey("uses_remaining")
        internal val HAS_ACTIVE_TOKEN_KEY = booleanPreferencesKey("has_active_token")
        internal val PLAN_KEY = stringPreferencesKey("plan")
        internal val UPDATED_AT_KEY = stringPreferencesKey("updated_at")
        internal val CURRENT_PAYMENT_ID_KEY = stringPreferencesKey("current_payment_id")
        internal val CURRENT_PIX_CODE_KEY = stringPreferencesKey("current_pix_code")
        internal val USER_EMAIL_KEY = stringPreferencesKey("user_email")
        internal val USER_NAME_KEY = stringPreferencesKey("user_name")
        internal val USER_PHONE_KEY = stringPreferencesKey("user_phone")
        internal val USER_ID_KEY = stringPreferencesKey("user_id")
        internal val DEVICE_ID_KEY = stringPreferencesKey("device_id")
        internal val SAVED_PASSWORD_KEY = stringPreferencesKey("saved_password")

        // Preferências do usuário
        internal val LANGUAGE_KEY = stringPreferencesKey("pref_language")
        internal val NAV_TYPE_KEY = stringPreferencesKey("pref_nav_type")
        internal val NAV_CHOSEN_KEY = booleanPreferencesKey("pref_nav_chosen")
        internal val HIDE_ROUTE_KEY = booleanPreferencesKey("pref_hide_route")
        internal val DARK_MAP_KEY = booleanPreferencesKey("pref_dark_map")
        internal val USE_MILES_KEY = booleanPreferencesKey("pref_use_miles")
        internal val REGION_COUNTRY_KEY = stringPreferencesKey("region_country")
        internal val REGION_STATE_KEY = stringPreferencesKey("region_state")
        internal val REGION_CITY_KEY = stringPreferencesKey("region_city")

        internal val ANNOTATIONS_LAST_SYNC_KEY = stringPreferencesKey("annotations_last_sync")

        /**
         * Cache em memória
         * Válido por 30 segundos
         */
        private var cachedHasActiveToken: Boolean = false
        /**
         * Because these live in the companion, they are shared by all TokenManager instances in
         * the process; clearAll resets them to false and 0.
         */
        private var lastCheckTime: Long = 0
        private const val CACHE_DURATION_MS = 30000L // 30 segundos
    }

    /**
     * Re-emits whenever any key in the store changes, not only token keys, and emits null while
     * TOKEN_KEY is absent. The defaults here (6 uses remaining, plan "monthly") repeat those in
     * getToken, so a change to one should be made in both.
     */
    val tokenFlow: Flow<TokenInfo?> = context.dataStore.data.map { prefs ->
        val token = prefs[TOKEN_KEY]
        if (token != null) {
            TokenInfo(
                token = token,
                expiresAt = prefs[EXPIRES_AT_KEY] ?: "",
                dailyUses = prefs[DAILY_USES_KEY] ?: 0,
                usesRemaining = prefs[USES_REMAINING_KEY] ?: 6,
                hasActiveToken = prefs[HAS_ACTIVE_TOKEN_KEY] ?: false,
                plan = prefs[PLAN_KEY] ?: "monthly",
                updatedAt = prefs[UPDATED_AT_KEY] ?: ""
            )
        } else null
    }

    suspend fun getTokenExpiresAt(): String? {
        // Runs the read on the IO dispatcher and turns any exception into null, so null means
        // either "never saved" or "read failed".
        return withContext(Dispatchers.IO) {
            try {
                println("🔍 LENDO EXPIRES_AT DO DATASTORE")
                val expiresAt = context.dataStore.data.first()[EXPIRES_AT_KEY]
                println("📅 ExpiresAt lido: $expiresAt")
                expiresAt
            } catch (e: Exception) {
                println("❌ Erro ao buscar expiresAt: $e")
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * hasActiveToken defaults to true, so a caller that omits it marks the token active. Only the
     * token length is logged, never its value.
     */
    suspend fun saveToken(
        token: String,
        expiresAt: String,
        dailyUses: Int,
        usesRemaining: Int,
        plan: String = "monthly",
        hasActiveToken: Boolean = true
    ) {
        println("━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
        println("💾 SALVANDO TOKEN NO DATASTORE")
        println("📝 Token: (${token.length} chars)")
        println("📅 ExpiresAt: $expiresAt")
        println("📊 DailyUses: $dailyUses")
        println("📊 UsesRemaining: $usesRemaining")
        println("📋 Plan: $plan")

        // All six fields go through the saveToken extension on the mutable preferences inside a
        // single edit, so readers never see a half-written token.
        context.dataStore.edit { prefs ->
            prefs.saveToken(token, expiresAt, dailyUses, usesRemaining, plan, hasActiveToken)
        }

        println("💾 Token salvo no DataStore")
        println("━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
    }

    suspend fun getCurrentPaymentId(): String? {
        return context.dataStore.data.first()[CURRENT_PAYMENT_ID_KEY]
    }

    suspend fun getCurrentPixCode(): String? {
        return context.dataStore.data.first()[CURRENT_PIX_CODE_KEY]
    }

    suspend fun getDeviceId(): String? {
        return context.dataStore.data.first()[DEVICE_ID_KEY]
    }

    /**
     * Blocks the caller twice on first use, once to read and once to write, and afterwards returns
     * the same stored id on every call.
     */
    fun getOrCreateDeviceId(): String {
        return try {
            val prefs = runBlocking { context.dataStore.data.first() }
            val existingId = prefs[DEVICE_ID_KEY]

            // An empty stored string is treated like a missing one, so a blank id is replaced with
            // a new UUID.
            if (existingId.isNullOrEmpty()) {
                val newId = UUID.randomUUID().toString()
                runBlocking {
                    context.dataStore.edit { prefs ->
                        prefs[DEVICE_ID_KEY] = newId
                    }
                }
                newId
            } else {
                existingId
            }
        } catch (e: Exception) {
            // On any failure, a fresh random UUID is returned without being stored, so a later
            // call can return a different id.
            UUID.randomUUID().toString()
        }
    }

    suspend fun getToken(): TokenInfo? {
        val prefs = context.dataStore.data.first()
        // Returns null only when the token string itself is missing; every other field falls back
        // to a default.
        val token = prefs[TOKEN_KEY] ?: return null

        return TokenInfo(
            token = token,
            expiresAt = prefs[EXPIRES_AT_KEY] ?: "",
            dailyUses = prefs[DAILY_USES_KEY] ?: 0,
            usesRemaining = prefs[USES_REMAINING_KEY] ?: 6,
            hasActiveToken = prefs[HAS_ACTIVE_TOKEN_KEY] ?: false,
            plan = prefs[PLAN_KEY] ?: "monthly",
            updatedAt = prefs[UPDATED_AT_KEY] ?: ""
        )
    }

    suspend fun getTokenNow(): String? {
        return withContext(Dispatchers.IO) {
            try {
                println("━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
                println("🔍 LENDO TOKEN DO DATASTORE")

                val prefs = context.dataStore.data.first()

                // ✅ IMPORTANTE: mostrar TODAS as chaves
                println("📊 Todas as chaves no DataStore:")
                // Only key names are printed, never their values, so this lists what is stored
                // without exposing it.
                prefs.asMap().forEach { (key, _) ->
                    println("  - ${key.name}")
                }

                val token = prefs[TOKEN_KEY]
                println("🔑 Lendo TOKEN_KEY...")
                println("📝 Resultado: ${if (token.isNullOrEmpty()) "NULL/VAZIO" else "EXISTS (${token.length} chars)"}")
                println("━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")

                token
            } catch (e: Exception) {
                println("❌ Erro ao buscar token: $e")
                e.printStackTrace()
                null
            }
        }
    }

    suspend fun isTokenValid(): Boolean {
        // Requires both a stored token and hasActiveToken set to true before the date is checked
        // at all.
        val tokenInfo = getToken() ?: return false

        if (!tokenInfo.hasActiveToken) return false

        return try {
            // Parsing uses the device's default time zone. Text after the seconds, such as
            // fractional seconds or a zone suffix, is ignored by parse, while an empty expiresAt
            // throws and is caught below as invalid.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            val expiresDate = sdf.parse(tokenInfo.expiresAt) ?: return false

            val calendar = Calendar.getInstance()
            calendar.time = expiresDate
            // Moves the expiry to the last second of its day, so an expiry parsed as 08:00 still
            // counts as valid at 22:00 that same day and lapses only after 23:59:59.
            calendar.set(Calendar.HOUR_OF_DAY, 23)
            calendar.set(Calendar.MINUTE, 59)
            calendar.set(Calendar.SECOND, 59)

            calendar.time.after(Date())
        } catch (e: Exception) {
            println("❌ Erro ao validar token: $e")
            false
        }
    }

    suspend fun savePassword(password: String) {
        context.dataStore.edit { prefs ->
            prefs[SAVED_PASSWORD_KEY] = password
        }
        println("💾 Password salvo no DataStore")
        // Waits briefly, then reads the value back through getPassword only to log whether it can
        // be seen; the result does not affect the caller.
        kotlinx.coroutines.delay(100) // Aguarda propagação
        val confirmado = getPassword() != null
        println("🧪 TESTE imediato: Senha ${if (confirmado) "CONFIRMADA" else "FALHOU"}")
    }

    suspend fun getPassword(): String? {
        val password = context.dataStore.data.first()[SAVED_PASSWORD_KEY]
        // The log reports only whether a password exists, never the password itself.
        println("🔍 getPassword(): ${if (password != null) "EXISTE (***)" else "NULL"}")
        return password
    }

    suspend fun saveLanguage(lang: String) {
        context.dataStore.edit { it[LANGUAGE_KEY] = lang }
    }

    suspend fun getLanguage(): String? {
        return context.dataStore.data.first()[LANGUAGE_KEY]
    }

    suspend fun saveNavType(type: String) {
        context.dataStore.edit { it[NAV_TYPE_KEY] = type }
    }

    suspend fun getNavType(): String? {
        return context.dataStore.data.first()[NAV_TYPE_KEY]
    }

    /** Flag de controle: true quando o tipo de app foi escolhido pelo usuário (onboarding) */
    suspend fun setNavChosen(chosen: Boolean) {
        context.dataStore.edit { it[NAV_CHOSEN_KEY] = chosen }
    }

    suspend fun isNavChosen(): Boolean {
        return context.dataStore.data.first()[NAV_CHOSEN_KEY] ?: false
    }

    suspend fun saveHideRouteLine(hide: Boolean) {
        context.dataStore.edit { it[HIDE_ROUTE_KEY] = hide }
    }

    suspend fun getHideRouteLine(): Boolean {
        return context.dataStore.data.first()[HIDE_ROUTE_KEY] ?: false
    }

    suspend fun saveDarkMap(enabled: Boolean) {
        context.dataStore.edit { it[DARK_MAP_KEY] = enabled }
    }

    suspend fun getDarkMap(): Boolean {
        // Unlike the other boolean preferences, dark map defaults to true when it has never been
        // saved.
        return context.dataStore.data.first()[DARK_MAP_KEY] ?: true
    }

    suspend fun setUseMiles(value: Boolean) {
        context.dataStore.edit { it[USE_MILES_KEY] = value }
    }

    suspend fun getUseMiles(): Boolean {
        return context.dataStore.data.first()[USE_MILES_KEY] ?: false
    }

    suspend fun saveRegion(country: String, state: String, city: String) {
        context.dataStore.edit { prefs ->
            prefs[REGION_COUNTRY_KEY] = country
            prefs[REGION_STATE_KEY] = state
            prefs[REGION_CITY_KEY] = city
        }
        println("📍 Região salva: $country > $state > $city")
    }

    suspend fun getRegion(): Triple<String, String, String>? {
        val prefs = context.dataStore.data.first()
        val country = prefs[REGION_COUNTRY_KEY]
        val state = prefs[REGION_STATE_KEY]
        val city = prefs[REGION_CITY_KEY]
        // The region counts only when all three parts are stored; a partial set yields null rather
        // than a Triple with gaps.
        return if (country != null && state != null && city != null)
            Triple(country, state, city)
        else null
    }

    suspend fun saveUserInfo(
        email: String,
        name: String,
        phone: String? = null,
        userId: String? = null,
        deviceId: String? = null
    ) {
        // A null phone, userId or deviceId leaves any value already stored for that key in place
        // instead of removing it. A given deviceId overwrites the one created by
        // getOrCreateDeviceId.
        context.dataStore.edit { prefs ->
            prefs[USER_EMAIL_KEY] = email
            prefs[USER_NAME_KEY] = name
            if (phone != null) prefs[USER_PHONE_KEY] = phone
            if (userId != null) prefs[USER_ID_KEY] = userId
            if (deviceId != null) prefs[DEVICE_ID_KEY] = deviceId
        }
        println("💾 UserInfo salvo no DataStore")
    }

    // Ler userInfo sem suspend
    fun getUserInfo(): UserInfo? {
        return try {
            // runBlocking holds the calling thread until the snapshot arrives, and the try turns a
            // read failure into null.
            val prefs = runBlocking { context.dataStore.data.first() }

            // No stored email means nobody has signed in on this device.
            val email = prefs[USER_EMAIL_KEY] ?: return null
            // Only the email is required; a missing name, userId or deviceId becomes an empty
            // string, while the phone stays null.
            val name = prefs[USER_NAME_KEY] ?: ""
            val phone = prefs[USER_PHONE_KEY]
            val userId = prefs[USER_ID_KEY] ?: ""
            val deviceId = prefs[DEVICE_ID_KEY] ?: ""

            UserInfo(
                email = email,
                name = name,
                phone = phone,
                userId = userId,
                deviceId = deviceId
            )
        } catch (e: Exception) {
            println("❌ Erro ao ler UserInfo: $e")
            null
        }
    }

    // ═══════════════════════════════════════════════════════════
// 💰 GERENCIAR PAGAMENTOS (PIX)
// ═══════════════════════════════════════════════════════════


    suspend fun saveCurrentPaymentId(paymentId: String) {
        context.dataStore.edit { prefs ->
            prefs[CURRENT_PAYMENT_ID_KEY] = paymentId
        }
        println("💾 Payment ID salvo: $paymentId")
    }


    suspend fun saveCurrentPixCode(pixCode: String) {
        context.dataStore.edit { prefs ->
            prefs[CURRENT_PIX_CODE_KEY] = pixCode
        }
        println("💾 PIX Code salvo")
    }


    /**
     * Removes only the payment id; the stored PIX code stays until it is overwritten.
     */
    suspend fun clearCurrentPaymentId() {
        context.dataStore.edit { prefs ->
            prefs.remove(CURRENT_PAYMENT_ID_KEY)
        }
        println("🗑 Payment ID limpo")
    }


    // ═══════════════════════════════════════════════════════════
    // ✅ Atualizar apenas o contador de usos
    // ═══════════════════════════════════════════════════════════
    suspend fun updateDailyUses(dailyUses: Int, usesRemaining: Int) {
        // Writes both counters in one edit and leaves the token, expiry and plan untouched.
        context.dataStore.edit { prefs ->
            prefs[DAILY_USES_KEY] = dailyUses
            prefs[USES_REMAINING_KEY] = usesRemaining
        }
        println("✅ Usos atualizados: $dailyUses usados, $usesRemaining restantes")
    }

    // ═══════════════════════════════════════════════════════════
    // 🗑️ LIMPAR TOKEN
    // ═══════════════════════════════════════════════════════════
    suspend fun clearTokenOnly() {
        // With TOKEN_KEY gone, getToken and tokenFlow return null even though the counters, plan
        // and expiry stay stored.
        context.dataStore.edit { prefs ->
            prefs.remove(TOKEN_KEY)
            // ✅ NÃO REMOVE EXPIRES_AT_KEY (mantém histórico de vencimento)
        }
    }

    suspend fun clearAll() {
        // Wipes every key, including user info, device id, password and preferences, so the next
        // getOrCreateDeviceId creates a new id and onboarding flags read as unset.
        context.dataStore.edit { prefs ->
            prefs.clear()
        }
        cachedHasActiveToken = false
        lastCheckTime = 0L
        println("🗑️ Todas as preferências limpas")
    }

    /**
     * Retorna timestamp do último sync de anotações
     */
    suspend fun getAnnotationsLastSync(): String {
        // An empty string stands for "never synced", so callers must treat it as the start of the
        // sync history.
        return context.dataStore.data.first()[ANNOTATIONS_LAST_SYNC_KEY] ?: ""
    }

    /**
     * Atualiza timestamp do último sync de anotações
     * Chamar DEPOIS de restaurar com sucesso
     */
    suspend fun saveAnnotationsLastSync(timestamp: String) {
        context.dataStore.edit { prefs ->
            prefs[ANNOTATIONS_LAST_SYNC_KEY] = timestamp
        }
    }

    /**
     * The key is built inline from the same name string used in savePinCorrectionsLastSync, so
     * both strings must match. Returns an empty string when no sync has been recorded.
     */
    suspend fun getPinCorrectionsLastSync(): String =
        context.dataStore.data.map { it[stringPreferencesKey("pin_corrections_last_sync")] }.first() ?: ""

    suspend fun savePinCorrectionsLastSync(timestamp: String) {
        context.dataStore.edit { it[stringPreferencesKey("pin_corrections_last_sync")] = timestamp }
    }


}
