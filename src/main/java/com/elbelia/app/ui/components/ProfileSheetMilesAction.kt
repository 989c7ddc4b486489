/*
 * Switch callback that passes the new checked value unchanged to the view model's miles setting.
 */
package com.elbelia.app.ui.components

import com.elbelia.app.ui.viewmodels.ProfileViewModel

internal class ProfileSheetMilesAction(private val viewModel: ProfileViewModel) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        viewModel.setUseMiles(checked)
    }
}
