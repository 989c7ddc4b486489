/*
 * Click handler that runs the supplied add-stop callback first and then closes the address options
 * by writing false into the shared visibility state.
 */
package com.elbelia.app.ui.components

import androidx.compose.runtime.MutableState

internal class AddStopAction(
    private val onAddStop: () -> Unit,
    private val showAddressOptions: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onAddStop()
        setAddressOptionsVisible(showAddressOptions, false)
    }
}
