package com.elbelia.app.ui.components

/** Ação vazia usada pelo HomeSheetContent. */
private val HomeSheetContentNoOp: () -> Unit = {}
