/*
 * Every field defaults to an empty string, so Kotlin also generates a no-argument constructor for
 * the JVM.
 */
package com.bradania.courtcontrol.api.dtos

data class JudgmentDetailsDto(
    val id: String = "",
    val htmlContent: String = "",
    val courtCaseNumber: String = ""
)
