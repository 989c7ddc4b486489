/*
 * Groups six integer indices, one for each address and coordinate field.
 */
package com.elbelia.app.ui.viewmodels

data class ColumnIndices(
    val sequence: Int,
    val address: Int,
    val complement: Int,
    val neighborhood: Int,
    val latitude: Int,
    val longitude: Int
)
