package com.elbelia.app.utils

import android.content.ContentValues
import java.util.UUID

/**
 * Salva ou atualiza uma annotation localmente no SQLite.
 *
 * Verifica se já existe uma annotation para o mesmo address.
 * Se existir, atualiza a linha (mesmo id) só com os campos informados.
 * Se não existir, insere com um novo UUID gerado aqui no Kotlin.
 *
 * Os parâmetros de correção são todos nullable. Apenas os campos
 * não-nulos são gravados; null mantém o valor já salvo.
 *
 * O campo synced sempre recebe 0 (false) ao salvar localmente.
 *
 * Usa UPDATE ou INSERT: rodar duas vezes com os mesmos dados
 * não causa erro nem duplicata.
 *
 * @param address        endereço original (usado como chave de deduplicação)
 * @param latCorrected   latitude corrigida, ou null se não alterada
 * @param lngCorrected   longitude corrigida, ou null se não alterada
 * @param attentionText  observação livre, ou null se não houver
 * @param country        país
 * @param state          estado
 * @param city           cidade
 */
suspend fun AnnotationManager.saveAnnotationLocally(
    address:       String,
    latCorrected:  Double?,
    lngCorrected:  Double?,
    attentionText: String?,
    country:       String,
    state:         String,
    city:          String,
) {
    // Normaliza o endereço antes da consulta e da gravação
    val normalizedAddr = normalizeAddress(address)

    // Verifica se já existe uma annotation para este endereço
    // Se existir, reutilizamos o mesmo id para o UPDATE não criar linha nova
    val cursor = db.rawQuery(
        "SELECT id FROM address_annotations WHERE address = ?",
        arrayOf(normalizedAddr)
    )
    // use() closes the cursor. Only the first matching row's id is read, and null means the
    // address is new.
    val existingId = cursor.use {
        if (it.moveToFirst()) it.getString(0) else null
    }

    // Gera um id novo apenas se for realmente uma annotation nova
    val id = existingId ?: UUID.randomUUID().toString()

    // Reusing the existing id makes the update hit the same row instead of adding one.
    val values = ContentValues().apply {
        put("id",       id)
        put("address",  normalizedAddr)
        // Só grava os campos que foram informados — nullables são ignorados se null
        latCorrected?.let  { put("lat_corrected",  it) }
        lngCorrected?.let  { put("lng_corrected",  it) }
        attentionText?.let { put("attention_text", it) }
        put("country",  country)
        put("state",    state)
        put("city",     city)
        // synced = 0 indica que esta annotation ainda não chegou ao servidor
        put("synced", 0)
    }

    // Se o id já existir, atualiza só as colunas informadas; as omitidas mantêm o valor salvo
    if (existingId != null) db.update("address_annotations", values, "id = ?", arrayOf(id))
    else db.insertWithOnConflict(
        "address_annotations",
        null,
        values,
        android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE
    )

    println("💾 Annotation salva localmente: $normalizedAddr")
}
