/*
 * Shows only the selected country's maximum digit count, e.g. "11 dígitos", and recomposes
 * whenever the country state changes.
 */
package com.elbelia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.elbelia.app.utils.Country

internal class CadastroScreenPhoneMaxLabel(
    private val selectedCountry: MutableState<Country>
) {
    @Composable
    operator fun invoke() {
        Text("${selectedCountry.value.maxDigits} dígitos")
    }
}
