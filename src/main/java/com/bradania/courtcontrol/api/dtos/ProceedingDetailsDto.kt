/*
 * Holds one proceeding with an optional client and project, plus required assignment and judgment
 * lists.
 */
package com.bradania.courtcontrol.api.dtos

data class ProceedingDetailsDto(
    val id: String = "",
    val info: String? = null,
    val courtCaseNumber: String = "",
    val client: ClientDto?,
    val project: ProjectDto?,
    val assignments: List<AssignmentDto>,
    val judgments: List<JudgmentDto>,
)
