/*
 * Stores each last-name edit unchanged in its state, then clears the view model's error as the
 * user types.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CadastroScreenLastNameChange(private val viewModel: CadastroViewModel, private val lastName: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        lastName.value = value
        viewModel.clearError()
    }
}
