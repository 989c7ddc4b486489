/*
 * A private singleton function object whose invocation does nothing.
 */
package com.elbelia.app.ui.components

private object NavigationBottomSheetCentralizarNoOp : () -> Unit { override fun invoke() {} }
