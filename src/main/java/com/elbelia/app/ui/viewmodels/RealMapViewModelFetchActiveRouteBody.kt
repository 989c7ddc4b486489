/*
 * Requests the active route with a bearer token and returns the body text, or null on a
 * non-success status.
 */
package com.elbelia.app.ui.viewmodels

import okhttp3.Request

fun RealMapViewModel.fetchActiveRouteBody(token: String): String? {
    val request = Request.Builder()
        .url("https://routes-server.example/api/routes/active")
        .get()
        .addHeader("Authorization", "Bearer $token")
        .build()

    // This call blocks the calling thread, and network errors throw rather than yielding null; use
    // closes the response either way.
    optimizerClient.newCall(request).execute().use { response ->
        return if (response.isSuccessful) response.body?.string() else null
    }
}
