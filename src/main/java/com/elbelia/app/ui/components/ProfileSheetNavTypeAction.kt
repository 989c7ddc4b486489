/*
 * Click callback bound to one nav-type key, which it hands to the view model's setNavType.
 */
package com.elbelia.app.ui.components

import com.elbelia.app.ui.viewmodels.ProfileViewModel

internal class ProfileSheetNavTypeAction(
    private val viewModel: ProfileViewModel,
    private val type: String
) : () -> Unit {
    override fun invoke() {
        viewModel.setNavType(type)
    }
}
