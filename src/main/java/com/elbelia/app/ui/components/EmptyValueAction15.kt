/*
 * Singleton String callback; the passed value is dropped without any effect.
 */
package com.elbelia.app.ui.components

internal object EmptyValueAction15 : (String) -> Unit { override fun invoke(s: String) {} }
