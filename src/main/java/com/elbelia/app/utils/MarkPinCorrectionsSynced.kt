/*
 * Sets synced = 1 on every pin_corrections row whose id is in pending, binding each id as a
 * parameter.
 */
package com.elbelia.app.utils

suspend fun AnnotationManager.markPinCorrectionsSynced(pending: List<PinCorrection>) {
    // One bound placeholder per id
    val placeholders = pending.joinToString(",") { "?" }
    db.execSQL(
        "UPDATE pin_corrections SET synced = 1 WHERE id IN ($placeholders)",
        pending.map { it.id }.toTypedArray()
    )
}
