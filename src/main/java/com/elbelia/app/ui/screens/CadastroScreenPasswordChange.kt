/*
 * Stores each password edit unchanged in its state, then clears the view model's error as the user
 * types.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CadastroScreenPasswordChange(private val viewModel: CadastroViewModel, private val password: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        password.value = value
        viewModel.clearError()
    }
}
