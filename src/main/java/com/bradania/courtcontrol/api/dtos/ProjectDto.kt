/*
 * Holds a project's fields, all defaulted; a null proceedings list means absent, unlike an empty
 * one.
 */
package com.bradania.courtcontrol.api.dtos

public data class ProjectDto(
    val id: String = "",
    val name: String = "",
    val info: String? = null,
    val colorHex: String = "",
    val proceedings: List<ProceedingDto>? = null
)
