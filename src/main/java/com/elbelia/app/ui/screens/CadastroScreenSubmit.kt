/*
 * Submit callback that reads every field's current value at click time and passes them to
 * cadastrar; the country goes as its code, the phone as bare digits, and the confirm-password
 * value is not among the arguments.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.elbelia.app.utils.Country

internal class CadastroScreenSubmit(private val viewModel: CadastroViewModel, private val firstName: MutableState<String>, private val lastName: MutableState<String>, private val email: MutableState<String>, private val selectedCountry: MutableState<Country>, private val phoneNumber: MutableState<String>, private val password: MutableState<String>) : () -> Unit {
    override fun invoke() {
        viewModel.cadastrar(
            firstName.value,
            lastName.value,
            email.value,
            selectedCountry.value.code,
            phoneNumber.value,
            password.value
        )
    }
}
