/*
 * A single shared function object that takes one string and ignores it.
 */
package com.elbelia.app.ui.components

object OptionsMenuValueAction2 : (String) -> Unit {
    override fun invoke(p1: String) {}
}
