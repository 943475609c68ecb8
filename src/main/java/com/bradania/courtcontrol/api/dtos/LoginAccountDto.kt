/*
 * Bundles the email, password and deviceType submitted together as login credentials.
 */
package com.bradania.courtcontrol.api.dtos

data class LoginAccountDto(
    val email: String,
    val password: String,
    val deviceType: String
)
