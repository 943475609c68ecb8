/*
 * Wraps a single non-null email string as a data class value.
 */
package com.bradania.courtcontrol.api.dtos

data class ForgetPasswordDto(
    val email: String
)
