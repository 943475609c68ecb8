/*
 * Holds one court case record as a data class with thirteen non-null fields: eleven strings plus
 * two java.util.Date values, for registration and for the stage.
 */
package com.bradania.courtcontrol.api.dtos

import java.util.Date

data class FairDto (
    val courtName: String,
    val caseNumber: String,
    val caseProc: String,
    val registrationDate: Date,
    val judge: String,
    val judges: String,
    val participants: String,
    val stageDate: Date,
    val stageName: String,
    val causeResult: String,
    val causeDep: String,
    val type: String,
    val description: String,
)
