/*
 * User record with a required id; email, phone and name default to null.
 */
package com.elbelia.app.navigation

data class UserInfo(
    val id: String,
    val email: String? = null,
    val phone: String? = null,
    val name: String? = null
)
