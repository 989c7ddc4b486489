package com.elbelia.app.ui.viewmodels

// Estados possíveis do usuário no app
enum class UserStatus {
    /**
     * Declaration order fixes ordinals; reordering changes any ordinal-based use.
     */
    NOT_LOGGED_IN,
    NEEDS_PAYMENT,
    NEEDS_SUBSCRIPTION,
    TOKEN_EXPIRED,
    LOGGED_IN_VALID
}
