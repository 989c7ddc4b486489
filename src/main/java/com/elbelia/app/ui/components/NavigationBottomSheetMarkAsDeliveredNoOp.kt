package com.elbelia.app.ui.components

// Ações vazias
private object NavigationBottomSheetMarkAsDeliveredNoOp : () -> Unit { override fun invoke() {} }
