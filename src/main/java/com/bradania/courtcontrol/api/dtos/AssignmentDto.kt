/*
 * Holds one court assignment decoded from JSON. Nullable fields may be missing, and the client,
 * project and proceeding fields embed their own DTOs.
 */
package com.bradania.courtcontrol.api.dtos

import java.util.Date

data class AssignmentDto (
    val id: String,
    val date: Date,
    val judges: List<String>,
    val courtCaseNumber: String,
    val courtName: String?,
    val courtRoom: String?,
    val caseInvolved: List<String>,
    val caseDescription: String?,
    val isRead: Boolean,
    val client: ClientDto?,
    val project: ProjectDto?,
    val proceeding: ProceedingDto?
)
