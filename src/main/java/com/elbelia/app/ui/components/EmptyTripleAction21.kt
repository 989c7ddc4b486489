/*
 * Singleton callback accepting a String and two Doubles, discarding all three.
 */
package com.elbelia.app.ui.components

internal object EmptyTripleAction21 : (String, Double, Double) -> Unit { override fun invoke(p1: String, p2: Double, p3: Double) {} }
