package com.elbelia.app.ui.components

/** Ação vazia usada pelo HomeProcessingModal. */
internal val HomeProcessingModalNoOp: () -> Unit = {}
