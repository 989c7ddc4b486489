/*
 * Marks a batch of annotations as synced locally with one parameterized UPDATE.
 */
package com.elbelia.app.utils

class SyncToServerPending(private val pending: List<AddressAnnotation>, private val manager: AnnotationManager) {
    fun run() {
        // One ? per annotation, matching the ids array bound below.
        val placeholders = pending.joinToString(",") { "?" }
        val ids = pending.map { it.id }.toTypedArray()
        manager.db.execSQL("UPDATE address_annotations SET synced = 1 WHERE id IN ($placeholders)", ids)
    }
}
