/*
 * Fetches one assignment by id through the repository. Success posts the DTO to
 * mAssignmentDetailsLiveData and failure posts the throwable's message to onErrorLiveData; the
 * details fragment observes both.
 */
package com.bradania.courtcontrol.view.main.assignments.details

import androidx.lifecycle.MutableLiveData

import com.bradania.courtcontrol.api.dtos.AssignmentDto
import com.bradania.courtcontrol.view.base.BaseViewModel

class AssignmentDetailsViewModel : BaseViewModel() {
    val mAssignmentDetailsLiveData: MutableLiveData<AssignmentDto> = MutableLiveData()

    fun loadData(assignmentId: String) {
        mAppRepository.getAssignmentDetails(assignmentId).fetchData(
            success = { dto -> mAssignmentDetailsLiveData.postValue(dto) },
            error = { throwable -> onErrorLiveData.postValue(throwable.message) }
        )
    }
}
