/*
 * Stores each first-name edit unchanged in its state, then clears the view model's error as the
 * user types.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CadastroScreenFirstNameChange(private val viewModel: CadastroViewModel, private val firstName: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        firstName.value = value
        viewModel.clearError()
    }
}
