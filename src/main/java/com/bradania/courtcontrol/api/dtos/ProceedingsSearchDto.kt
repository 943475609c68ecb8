/*
 * Holds one required filter string, which has no default value.
 */
package com.bradania.courtcontrol.api.dtos

data class ProceedingsSearchDto(
    val participantsContains: String
)
