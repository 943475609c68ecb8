/*
 * Carries three required device registration strings, none of which has a default value.
 */
package com.bradania.courtcontrol.api.dtos

public data class RegisterDeviceDto(
    val deviceType: String,
    val pushToken: String,
    val oneSignalUserId: String
)
