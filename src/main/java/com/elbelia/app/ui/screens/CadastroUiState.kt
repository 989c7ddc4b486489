/*
 * Immutable screen state made of loading, success and error fields.
 */
package com.elbelia.app.ui.screens

/**
 * Both flags start false, and copy() produces each updated state.
 */
data class CadastroUiState(
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false,
    val errorMessage: String = ""
)
