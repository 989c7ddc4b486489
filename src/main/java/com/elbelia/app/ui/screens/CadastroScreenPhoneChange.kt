/*
 * Checks phone edits against the selected country's maximum length before storing them and
 * clearing the error; the minimum digit count is not enforced here.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.elbelia.app.utils.Country

internal class CadastroScreenPhoneChange(private val viewModel: CadastroViewModel, private val selectedCountry: MutableState<Country>, private val phoneNumber: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        // Keep digits only and ignore input longer than the selected country allows
        val filtered = value.filter { ch -> ch.isDigit() }
        // A rejected edit leaves the previous value, so pasting "+55 (11) 91234-5678" with
        // maxDigits 9 gives 13 digits and changes nothing.
        if (filtered.length <= selectedCountry.value.maxDigits) {
            phoneNumber.value = filtered
            viewModel.clearError()
        }
    }
}
