package com.elbelia.app.utils

import android.content.ContentValues
import org.json.JSONArray

/**
 * Grava ou atualiza uma lista de annotations vindas do servidor no SQLite.
 *
 * Usa INSERT OR REPLACE para fazer upsert — se o id já existir no banco,
 * a linha é substituída; se não existir, é inserida como nova.
 *
 * Annotations vindas do servidor sempre são gravadas com synced = 1.
 *
 * @param items JSONArray com as annotations retornadas pelo servidor
 */
suspend fun AnnotationManager.applyServerAnnotations(items: JSONArray) {
    // One transaction covers the whole batch. Any item that throws rolls back every row written
    // before it.
    db.beginTransaction()
    try {
        for (i in 0 until items.length()) {
            val obj = items.getJSONObject(i)

            val values = ContentValues().apply {
                // getString throws JSONException when a required key is missing, which aborts the
                // batch.
                put("id",      obj.getString("id"))
                put("address", obj.getString("address"))

                // Campos que podem ser null no servidor — só grava se existir
                if (obj.has("lat_corrected") && !obj.isNull("lat_corrected")) {
                    put("lat_corrected", obj.getDouble("lat_corrected"))
                }
                if (obj.has("lng_corrected") && !obj.isNull("lng_corrected")) {
                    put("lng_corrected", obj.getDouble("lng_corrected"))
                }
                if (obj.has("attention_text") && !obj.isNull("attention_text")) {
                    put("attention_text", obj.getString("attention_text"))
                }
                put("country",           obj.getString("country"))
                put("state",             obj.getString("state"))
                put("city",              obj.getString("city"))
                // Marca imediatamente como sincronizado
                put("synced",            1)
                // optString yields an empty string when updated_at is absent, never NULL.
                put("server_updated_at", obj.optString("updated_at", ""))
            }

            db.insertWithOnConflict(
                "address_annotations",
                null,
                values,
                android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE
            )
        }
        db.setTransactionSuccessful()
    } finally {
        // Encerra a transação; se o loop lançar exceção ela é desfeita
        db.endTransaction()
    }
}
