/*
 * Holds an account's id, email and userToken; fullName and photoUrl may be null.
 */
package com.bradania.courtcontrol.api.dtos

data class LoggedAccountDto(
    val id: String,
    val email: String,
    val fullName: String?,
    val photoUrl: String?,
    val userToken: String
)
