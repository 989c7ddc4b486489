/*
 * Update action that passes the shared table data and edited-flag states together to handleUpdate
 * when invoked.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.MutableState

private class RealDataTableUpdateAction(
    private val dataToDisplay: MutableState<List<List<String>>>,
    private val isEdited: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        handleUpdate(dataToDisplay, isEdited)
    }
}
