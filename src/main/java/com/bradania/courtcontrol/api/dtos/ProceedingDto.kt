package com.bradania.courtcontrol.api.dtos

/**
 * judgmentNewCount is the only mutable field and can change after the object is built.
 */
data class ProceedingDto(
    val id: String = "",
    val courtCaseNumber: String,
    val info: String? = null,
    val client: ClientDto? = null,
    val project: ProjectDto? = null,
    val clientId: String? = null,
    val projectId: String? = null,
    var judgmentNewCount: Int = 0,

    val fair: FairDto? = null
) {
    /**
     * Two proceedings count as equal when either the court case number or the id matches, so an
     * unsaved one with an empty id can still match by case number. Anything else is never equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is ProceedingDto && ((courtCaseNumber == other.courtCaseNumber) or (id == other.id))
    }

    // Equal proceedings may share only the case number or only the id, so no field can enter the
    // hash: every proceeding hashes alike, as equality requires.
    override fun hashCode(): Int {
        return 0
    }
}
