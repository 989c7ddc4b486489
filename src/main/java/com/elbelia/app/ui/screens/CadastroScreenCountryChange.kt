/*
 * Stores the picked country and clears the view model's error; a phone number already typed is not
 * re-checked against the new country's limits.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.elbelia.app.utils.Country

internal class CadastroScreenCountryChange(private val viewModel: CadastroViewModel, private val selectedCountry: MutableState<Country>) : (Country) -> Unit {
    override fun invoke(value: Country) {
        selectedCountry.value = value
        viewModel.clearError()
    }
}
