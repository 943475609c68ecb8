/*
 * Pairs a Google ID token, which may be null, with a required device type string.
 */
package com.bradania.courtcontrol.api.dtos

data class GoogleSignInDto(
    val googleIdToken: String?,
    val deviceType: String
)
