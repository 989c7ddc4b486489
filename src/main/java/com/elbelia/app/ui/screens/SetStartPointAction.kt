/*
 * Passes an id, possibly null, unchanged to the view model's setStartPointId.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

class SetStartPointAction(
    private val viewModel: RealMapViewModel,
) : (String?) -> Unit {
    override fun invoke(id: String?) {
        viewModel.setStartPointId(id)
    }
}
