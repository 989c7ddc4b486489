/*
 * Orders stops by the number made from the digits in each sequence string. A sequence with no
 * digits, or with too many to fit an Int, sorts last.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

class SequenceComparator :
    Comparator<Stop> {

    /**
     * Example: "A-3" becomes 3 and "S12" becomes 12, so A-3 comes first, while "start" becomes
     * Int.MAX_VALUE.
     */
    override fun compare(
        o1: Stop,
        o2: Stop
    ): Int =

        (o1.sequence
            .replace(Regex("[^0-9]"), "")
            .toIntOrNull()
            ?: Int.MAX_VALUE)

            .compareTo(
                o2.sequence
                    .replace(
                        Regex("[^0-9]"),
                        ""
                    )
                    .toIntOrNull()
                    ?: Int.MAX_VALUE
            )
}
