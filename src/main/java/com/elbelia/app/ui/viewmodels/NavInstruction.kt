/*
 * One navigation step, whose defaults read as going straight toward the destination.
 */
package com.elbelia.app.ui.viewmodels

data class NavInstruction(
    val icon:   NavIcon = NavIcon.STRAIGHT,
    val prefix: String  = "siga em frente por",
    val street: String  = "destino",
)
