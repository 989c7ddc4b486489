/*
 * Wraps the yearly subscribe callback, forwarding each invocation to it unchanged.
 */
package com.elbelia.app.ui.components

internal class ProfileSheetContentSubscribeYearly(
    private val onSubscribeYearly: Function0<Unit>
) : Function0<Unit> {
    override fun invoke() = onSubscribeYearly()
}
