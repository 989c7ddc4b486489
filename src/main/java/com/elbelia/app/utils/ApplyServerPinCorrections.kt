/*
 * Upserts pin corrections received from the server into the local pin_corrections table inside one
 * transaction, marking each row as synced.
 */
package com.elbelia.app.utils

import android.content.ContentValues
import org.json.JSONArray

suspend fun AnnotationManager.applyServerPinCorrections(items: JSONArray) {
    db.beginTransaction()
    try {
        for (i in 0 until items.length()) {
            // A missing or non-convertible key makes getString or getDouble throw, which skips
            // setTransactionSuccessful so the whole batch rolls back.
            val obj = items.getJSONObject(i)
            val values = ContentValues().apply {
                put("id", obj.getString("id"))
                put("lat_old", obj.getDouble("lat_old"))
                put("lng_old", obj.getDouble("lng_old"))
                put("lat_new", obj.getDouble("lat_new"))
                put("lng_new", obj.getDouble("lng_new"))
                put("country", obj.getString("country"))
                put("state", obj.getString("state"))
                put("city", obj.getString("city"))
                put("synced", 1)
            }
            // On a uniqueness conflict, such as a repeated id, SQLite replaces the whole existing
            // row.
            db.insertWithOnConflict(
                "pin_corrections", null, values,
                android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE
            )
        }
        db.setTransactionSuccessful()
    } finally {
        db.endTransaction()
    }
}
