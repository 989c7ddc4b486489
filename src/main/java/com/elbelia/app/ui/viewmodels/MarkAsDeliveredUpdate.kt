/*
 * Marks one stop, matched by id, as delivered in both stop lists. It then selects the next pending
 * stop in displayed order, wrapping around to the start of the list.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

internal class MarkAsDeliveredUpdate(
    private val stop: Stop,
) : (MapState) -> MapState {

    override fun invoke(st: MapState): MapState {

        val updatedDisplayed =
            st.displayedStops.map {
                if (it.id == stop.id) {
                    it.copy(status = "delivered")
                } else {
                    it
                }
            }

        // Example: with displayed stops A, B, C and D and B delivered, the index is 1. C and D are
        // checked first and then A. The delivered stop itself is in neither scan.
        val deliveredIndex =
            updatedDisplayed.indexOfFirst { it.id == stop.id }

        // Next pending stop after the delivered one, wrapping around to the start of the list
        val nextDelivery =
            updatedDisplayed
                .drop(deliveredIndex + 1)
                .firstOrNull {
                    it.status == "pending"
                }
                ?: updatedDisplayed
                    .take(deliveredIndex)
                    .firstOrNull { it.status == "pending" }

        // When no other displayed stop is pending, selectedStop becomes null.
        return st.copy(

            displayedStops =
                updatedDisplayed,

            allStops =
                st.allStops.map {
                    if (it.id == stop.id) {
                        it.copy(status = "delivered")
                    } else {
                        it
                    }
                },

            selectedStop = nextDelivery,
        )
    }
}
