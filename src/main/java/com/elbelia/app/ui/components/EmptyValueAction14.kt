/*
 * Singleton String callback that ignores its argument and does nothing.
 */
package com.elbelia.app.ui.components

internal object EmptyValueAction14 : (String) -> Unit { override fun invoke(s: String) {} }
