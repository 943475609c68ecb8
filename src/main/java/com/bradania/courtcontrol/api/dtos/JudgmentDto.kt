/*
 * Carries one court judgment record with its case identifiers, court details, key dates and
 * optional client and project links; isRead alone is mutable.
 */
package com.bradania.courtcontrol.api.dtos

import java.util.Date

data class JudgmentDto(
    val id: String,
    val judgmentNumber: String,
    val courtCaseNumber: String,
    val court: String,
    val judgmentForm: String,
    val justiceKind: String,
    val causeCategory: String,
    val judge: String,
    val docUrl: String,
    val adjDate: Date,
    val receiptDate: Date,
    val publicDate: Date,
    var isRead: Boolean,
    val client: ClientDto?,
    val project: ProjectDto?
)
