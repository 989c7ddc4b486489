/*
 * Builds each backend endpoint URL as a compile-time constant by appending a path to BASE_URL, so
 * all endpoints move together when the base changes. Being const val, the values are inlined at
 * every use, so callers see a new value only after they are rebuilt.
 */
package com.elbelia.app.utils

// ─────────────────────────────────────────────────────────────────────────────
// Constants — endpoints centralizados
// ─────────────────────────────────────────────────────────────────────────────
object Constants {

    // ── Base URL ──────────────────────────────────────────────────────────────
    const val BASE_URL = "https://api.route-service.example"

    // ── Auth ──────────────────────────────────────────────────────────────────
    const val EP_LOGIN = "$BASE_URL/login"
    /**
     * Auth paths hang directly off the base with no /api segment, unlike the processing, maps,
     * places and annotation endpoints below.
     */
    const val EP_REGISTER = "$BASE_URL/register"
    const val EP_FORGOT_PASSWORD = "$BASE_URL/forgot-password"
    const val EP_REFRESH_TOKEN = "$BASE_URL/refresh-token"
    const val EP_HEALTH = "$BASE_URL/health/auth"
    const val EP_PRICING = "$BASE_URL/pricing"

    // ── Billing / Google Play ─────────────────────────────────────────────────
    const val EP_VERIFY_GOOGLE = "$BASE_URL/verify-google-purchase"
    /**
     * Like the auth paths, these sit at the root of the base.
     */
    const val EP_REGISTER_PENDING = "$BASE_URL/register-pending-purchase"
    const val EP_RESET_PASSWORD = "$BASE_URL/reset-password"
    const val EP_CREATE_PIX = "$BASE_URL/create-pix-charge"

    // ── Processing ────────────────────────────────────────────────────────────
    const val EP_PROCESS_CEP = "$BASE_URL/api/processing/process_addresses_v2"

    // ── Maps ──────────────────────────────────────────────────────────────────
    const val EP_OPTIMIZE = "$BASE_URL/api/optimize"

    // ── Places proxy ─────────────────────────────────────────────────────
    const val EP_PLACES_GEOCODE      = "$BASE_URL/api/places/geocode"
    /**
     * Both places endpoints share the /api/places prefix, so they must change together.
     */
    const val EP_PLACES_AUTOCOMPLETE = "$BASE_URL/api/places/autocomplete"

    // ── Annotations ──────────────────────────────────────────────────────────
    const val EP_ANNOTATIONS = "$BASE_URL/api/annotations"
}
