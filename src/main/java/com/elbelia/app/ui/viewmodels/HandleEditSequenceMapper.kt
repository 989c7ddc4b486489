/*
 * Gives newSequence to any stop sharing the given stop's id; other stops pass through unchanged.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

internal class HandleEditSequenceMapper(
    private val stop: Stop,
    private val newSequence: String
) : Function1<Stop, Stop> {
    override fun invoke(s: Stop) =
        if (s.id == stop.id) s.copy(sequence = newSequence) else s
}
