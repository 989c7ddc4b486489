/*
 * Click handler that runs the supplied edit-address callback and then closes the address options
 * by setting the shared visibility state to false.
 */
package com.elbelia.app.ui.components

import androidx.compose.runtime.MutableState

internal class EditAddressAction(
    private val onEditAddress: () -> Unit,
    private val showAddressOptions: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onEditAddress()
        setAddressOptionsVisible(showAddressOptions, false)
    }
}
