/*
 * Login screen state; the defaults describe an idle form with no error.
 */
package com.elbelia.app.ui.viewmodels

data class LoginUiState(
    val isLoading: Boolean = false,
    val isLoginSuccessful: Boolean = false,
    val errorMessage: String = "",
    val rememberMe: Boolean = false,
    val password: String = "",
)
