package com.elbelia.app.database

/** Transforma cada item em '?'. */
internal val PlaceholderTransform = { _: String -> "?" }
