package com.elbelia.app.utils

/**
 * Country — Entidade para dados de países com validações de telefone
 */
data class Country(
    val flag: String,           // Emoji da bandeira
    val name: String,           // Nome do país
    val code: String,           // Código DDI (ex: "55")
    val minDigits: Int,         // Mínimo de dígitos
    val maxDigits: Int          // Máximo de dígitos
)
