/*
 * Fetches and deletes a project through the repository and reports the outcome through LiveData
 * that the overview fragment observes. Both calls pass a success and an error callback to
 * fetchData. Failures post the exception message to the error LiveData from BaseViewModel.
 * postValue lets these callbacks publish from any thread.
 */
package com.bradania.courtcontrol.view.main.projects.overview

import androidx.lifecycle.MutableLiveData
import com.bradania.courtcontrol.api.dtos.ProjectDto
import com.bradania.courtcontrol.view.base.BaseViewModel

class ProjectOverviewViewModel : BaseViewModel() {
    val projectDetailsLiveData = MutableLiveData<ProjectDto>()
    /**
     * Carries no data; posting null signals that the deletion succeeded.
     */
    val onRemoveProjectLiveData = MutableLiveData<Void>()

    fun getProjectDetails(projectId: String) {
        mAppRepository.getProjectDetails(projectId).fetchData(
            { projectDetailsLiveData.postValue(it) },
            {
                onErrorLiveData.postValue(it.message)
            })
    }

    fun removeProject(projectId: String) {
        mAppRepository.deleteProject(projectId).fetchData(
            { onRemoveProjectLiveData.postValue(null) },
            {
                onErrorLiveData.postValue(it.message)
            })
    }
}
