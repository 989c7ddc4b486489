/*
 * Field label showing the selected country's allowed range, e.g. minDigits 8 and maxDigits 11 give
 * "Número (8–11 dígitos)"; it recomposes when the country changes.
 */
package com.elbelia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.elbelia.app.utils.Country

internal class CadastroScreenPhoneDigitsLabel(
    private val selectedCountry: MutableState<Country>
) {
    @Composable
    operator fun invoke() {
        Text("Número (${selectedCountry.value.minDigits}–${selectedCountry.value.maxDigits} dígitos)")
    }
}
