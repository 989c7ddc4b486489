/*
 * Wraps the monthly subscribe callback, forwarding each invocation to it unchanged.
 */
package com.elbelia.app.ui.components

internal class ProfileSheetContentSubscribeMonthly(
    private val onSubscribeMonthly: Function0<Unit>
) : Function0<Unit> {
    override fun invoke() = onSubscribeMonthly()
}
