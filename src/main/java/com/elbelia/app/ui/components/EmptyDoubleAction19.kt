/*
 * Singleton callback taking two Double arguments and ignoring both when invoked.
 */
package com.elbelia.app.ui.components

internal object EmptyDoubleAction19 : (Double, Double) -> Unit { override fun invoke(p1: Double, p2: Double) {} }
