/*
 * Singleton no-argument callback that returns at once without any effect.
 */
package com.elbelia.app.ui.components

internal object EmptyAction27 : () -> Unit { override fun invoke() {} }
