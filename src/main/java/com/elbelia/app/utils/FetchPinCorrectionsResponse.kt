/*
 * Blocks while httpClient executes the request; caller must close the Response.
 */
package com.elbelia.app.utils

import okhttp3.Request
import okhttp3.Response

suspend fun AnnotationManager.fetchPinCorrectionsResponse(request: Request): Response {
    return httpClient.newCall(request).execute()
}
