/*
 * Stores each confirm-password edit in its state, then clears the view model's error as the user
 * types.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CadastroScreenConfirmPasswordChange(private val viewModel: CadastroViewModel, private val confirmPassword: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        confirmPassword.value = value
        viewModel.clearError()
    }
}
