/*
 * Carries three required account strings with no defaults, so callers must supply each.
 */
package com.bradania.courtcontrol.api.dtos

public data class RegisterAccountDto (
    val userName: String,
    val password: String,
    val email: String
)
