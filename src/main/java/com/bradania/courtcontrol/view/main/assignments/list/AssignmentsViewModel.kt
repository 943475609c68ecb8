/*
 * Fetches assignments through the repository and publishes the outcome as LiveData: the list goes
 * to assignmentsLiveData and the error message goes to onErrorLiveData. postValue lets the
 * callbacks run on any thread.
 */
package com.bradania.courtcontrol.view.main.assignments.list

import androidx.lifecycle.MutableLiveData
import com.bradania.courtcontrol.api.dtos.AssignmentDto
import com.bradania.courtcontrol.view.base.BaseViewModel

class AssignmentsViewModel : BaseViewModel() {

    val assignmentsLiveData = MutableLiveData<List<AssignmentDto>>()

    fun loadAssignments(proceedingId: String) {
        // An empty id selects every assignment, and a non-empty id selects that proceeding's
        // assignments.
        val assignments = if (proceedingId.isNotEmpty())
            mAppRepository.getProceedingAssignments(proceedingId)
        else
            mAppRepository.getAssignments()

        assignments.fetchData(
            success = { assignmentsLiveData.postValue(it) },
            error = { onErrorLiveData.postValue(it.message) }
        )
    }

    fun markAssignmentAsRead(id: String) {
        // The result and errors are dropped and loading is false, so no spinner or error message
        // appears.
        mAppRepository.markAssignmentAsRead(id).fetchData(
            success = {},
            error = {},
            loading = false
        )
    }
}
