package com.elbelia.app.utils

import com.elbelia.app.models.RefreshTokenResponse
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Asks the sign-in service whether this user and device still hold an active token.
 * A network failure throws (the splash then decides offline); any non-2xx reply gives null.
 */
object RefreshTokenHelper {

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    suspend fun refreshToken(email: String, deviceId: String): RefreshTokenResponse? =
        withContext(Dispatchers.IO) {
            val body = JSONObject().apply {
                put("email", email)
                put("device_id", deviceId)
            }.toString().toRequestBody("application/json".toMediaType())

            val request = Request.Builder()
                .url(Constants.EP_REFRESH_TOKEN)
                .post(body)
                .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    println("⚠️ refresh-token: HTTP ${response.code}")
                    return@withContext null
                }
                val json = JSONObject(response.body?.string() ?: return@withContext null)
                RefreshTokenResponse(
                    hasActiveToken = json.optBoolean("has_active_token", false),
                    token = json.text("token"),
                    expiresAt = json.text("expires_at"),
                    dailyUses = if (json.isNull("daily_uses")) null else json.optInt("daily_uses"),
                    usesRemaining = if (json.isNull("uses_remaining")) null else json.optInt("uses_remaining"),
                    plan = json.text("plan")
                )
            }
        }

    /** A missing key, JSON null or "" all read as null (optString alone would give "null"). */
    private fun JSONObject.text(key: String): String? =
        if (isNull(key)) null else optString(key, "").ifEmpty { null }
}
