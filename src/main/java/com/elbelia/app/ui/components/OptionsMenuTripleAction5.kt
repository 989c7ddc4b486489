/*
 * A single shared function object that takes a string and two doubles and ignores them all.
 */
package com.elbelia.app.ui.components

object OptionsMenuTripleAction5 : (String, Double, Double) -> Unit {
    override fun invoke(p1: String, p2: Double, p3: Double) {}
}
