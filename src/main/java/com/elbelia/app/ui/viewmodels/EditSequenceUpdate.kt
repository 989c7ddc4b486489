package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

internal class EditSequenceUpdate(
    private val newSequence: String,
    private val stop: Stop,
) : (MapState) -> MapState {

    override fun invoke(st: MapState): MapState {

        // One mapper runs over both lists so each stop gets the same edit in both.
        val mapper = HandleEditSequenceMapper(stop, newSequence)

        // A null selectedStop stays null; it takes the new sequence only when it is the edited stop.
        return st.copy(

            allStops =
                st.allStops.map { s ->
                    mapper(s)
                },

            displayedStops =
                st.displayedStops.map { s ->
                    mapper(s)
                },

            selectedStop =
                st.selectedStop?.let(mapper),
        )
    }
}
