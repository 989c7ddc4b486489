/*
 * Maps over stops, setting is_commerce only on the entry whose id matches the given stop.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

internal class CommerceStatusMapper(
    private val stop: Stop,
    private val isCommerce: Boolean
) : (Stop) -> Stop {
    override fun invoke(it: Stop): Stop = if (it.id == stop.id) it.copy(is_commerce = isCommerce) else it
}
