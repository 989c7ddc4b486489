/*
 * Writes each email edit into its state and clears the view model's error; no format check happens
 * here.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CadastroScreenEmailChange(private val viewModel: CadastroViewModel, private val email: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        email.value = value
        viewModel.clearError()
    }
}
