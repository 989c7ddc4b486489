package com.elbelia.app.ui.components

// Ações vazias
private object NavigationBottomSheetEmptyAction2 : () -> Unit { override fun invoke() {} }
