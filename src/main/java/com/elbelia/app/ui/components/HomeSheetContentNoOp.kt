package com.elbelia.app.ui.components

/** Ação vazia usada pelo HomeSheetContent. */
internal val HomeSheetContentNoOp: () -> Unit = {}
