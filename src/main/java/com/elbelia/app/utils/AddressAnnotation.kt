package com.elbelia.app.utils

/**
 * Modelo de anotação pessoal do usuário para um endereço geocodificado.
 *
 * Armazena correções de coordenadas, textos de atenção e vínculo geográfico
 * (country, state, city).
 */
data class AddressAnnotation(
    val id: String,
    val address: String,
    val latCorrected: Double?,
    val lngCorrected: Double?,
    val attentionText: String?,
    val country: String,
    val state: String,
    val city: String,
    val synced: Boolean,
    val serverUpdatedAt: String
)
