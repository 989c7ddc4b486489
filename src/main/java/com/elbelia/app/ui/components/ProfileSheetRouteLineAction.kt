/*
 * Switch callback that inverts its value: turning the switch on calls setHideRouteLine(false).
 */
package com.elbelia.app.ui.components

import com.elbelia.app.ui.viewmodels.ProfileViewModel

internal class ProfileSheetRouteLineAction(private val viewModel: ProfileViewModel) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        viewModel.setHideRouteLine(!checked)
    }
}
