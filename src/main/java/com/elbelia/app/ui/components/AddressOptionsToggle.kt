/*
 * Flips the shared showAddressOptions flag on each call. It also defines the write and read
 * helpers that the actions and the header row use, so all of them act on the same MutableState
 * they were given.
 */
package com.elbelia.app.ui.components

import androidx.compose.runtime.MutableState

internal class AddressOptionsToggle(
    private val showAddressOptions: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Reads and then writes the flag, so two calls in a row leave it as it started.
        setAddressOptionsVisible(showAddressOptions, !isAddressOptionsVisible(showAddressOptions))
    }
}

internal fun setAddressOptionsVisible(showAddressOptions: MutableState<Boolean>, visible: Boolean) {
    showAddressOptions.value = visible
}

internal fun isAddressOptionsVisible(showAddressOptions: MutableState<Boolean>): Boolean = showAddressOptions.value
