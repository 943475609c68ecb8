/*
 * Declares the navigation an implementer must offer: ten methods open a destination from the
 * string ids it needs, and onBack takes no argument.
 */
package com.bradania.courtcontrol.view.base

interface MainActivityNavigator {
    fun openClientOverviewFragment(clientId: String)
    fun openAssignmentDetailsFragment(assignmentId: String)
    fun openProceedingsFragment()
    fun openProceedingDetailsFragment(proceedingId: String)
    fun openProceedingEditFragment(proceedingId: String)
    /**
     * Takes a court case number where its proceeding siblings take a proceeding id.
     */
    fun openProceedingCreateFragment(courtCaseNumber: String)
    fun openClientEditFragment(clientId: String)
    fun openProjectEditFragment(projectId: String)
    fun openProjectOverviewFragment(projectId: String)
    fun openJudgmentOverviewFragment(judgmentId: String, docUrl: String, courtCaseNumber: String)
    fun onBack()
}
