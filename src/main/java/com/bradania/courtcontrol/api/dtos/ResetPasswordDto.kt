package com.bradania.courtcontrol.api.dtos

/**
 * The code is the one mailed after forgetPassword; on success the server answers with the signed-in
 * account.
 */
data class ResetPasswordDto(
    val code: String,
    val email: String,
    val newPassword: String
)
