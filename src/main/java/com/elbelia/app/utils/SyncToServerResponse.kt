/*
 * Sends the request through the manager's OkHttp client, blocking the calling thread until a
 * response arrives.
 */
package com.elbelia.app.utils

import okhttp3.Request

class SyncToServerResponse(private val manager: AnnotationManager, private val request: Request) {
    fun run(): okhttp3.Response {
        return manager.httpClient.newCall(request).execute()
    }
}
