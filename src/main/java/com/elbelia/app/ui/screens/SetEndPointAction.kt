/*
 * Passes an id, possibly null, unchanged to the view model's setEndPointId.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

class SetEndPointAction(
    private val viewModel: RealMapViewModel,
) : (String?) -> Unit {
    override fun invoke(id: String?) {
        viewModel.setEndPointId(id)
    }
}
