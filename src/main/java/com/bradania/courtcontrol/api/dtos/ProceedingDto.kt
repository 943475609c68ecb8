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
     * unsaved one with an empty id can still match by case number.
     */
    override fun equals(other: Any?): Boolean {
        return (courtCaseNumber == (other as ProceedingDto).courtCaseNumber) or (id == other.id)
    }

    // fair is not part of the hash
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + courtCaseNumber.hashCode()
        result = 31 * result + (info?.hashCode() ?: 0)
        result = 31 * result + (client?.hashCode() ?: 0)
        result = 31 * result + (project?.hashCode() ?: 0)
        result = 31 * result + (clientId?.hashCode() ?: 0)
        result = 31 * result + (projectId?.hashCode() ?: 0)
        result = 31 * result + judgmentNewCount
        return result
    }
}
