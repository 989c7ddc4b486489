package com.elbelia.app.ui.screens

/**
 * step 1 asks for the email or phone, step 2 for the code and the new password. error is an empty
 * string, not null, when there is no error.
 */
data class ForgotPasswordUiState(
    val step: Int = 1,
    val loading: Boolean = false,
    val error: String = "",
    val success: Boolean = false
)
