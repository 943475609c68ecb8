/*
 * Holds one client record; every field has a default, so callers can build it with only the values
 * they know.
 */
package com.bradania.courtcontrol.api.dtos

data class ClientDto(
    val id: String = "",
    val name: String = "",
    val ipn: String? = null,
    val email: String? = null,
    val phoneNumber: String? = null,
    val info: String? = null,
    val colorHex: String = ""
)
