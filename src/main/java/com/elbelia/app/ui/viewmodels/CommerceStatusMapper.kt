package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop
import kotlin.jvm.internal.Lambda

internal class CommerceStatusMapper(
    private val stop: Stop,
    private val isCommerce: Boolean
) : Lambda<Stop>(1), (Stop) -> Stop {
    override fun invoke(it: Stop): Stop = if (it.id == stop.id) it.copy(isCommerce = isCommerce) else it
}
