/*
 * Content-type lambda that ignores its argument and always returns null.
 */
package com.elbelia.app.ui.components

val NullItemContentType = { _: Any -> null }
