/*
 * Loads and deletes a project through mAppRepository and reports the results on LiveData. Each
 * result is posted from a fetchData callback, so observers get it asynchronously; any failure
 * posts the error's message to onErrorLiveData.
 */
package com.bradania.courtcontrol.view.main.projects.details

import androidx.lifecycle.MutableLiveData

import com.bradania.courtcontrol.api.dtos.ProjectDto
import com.bradania.courtcontrol.view.base.BaseViewModel

class ProjectDetailsViewModel : BaseViewModel() {
    val projectDetailsLiveData = MutableLiveData<ProjectDto>()
    /**
     * Carries no value; posting null only signals that the deletion succeeded.
     */
    val onRemoveProjectLiveData = MutableLiveData<Void>()

    fun getProjectDetails(projectId: String) {
        mAppRepository.getProjectDetails(projectId).fetchData(
                success = {projectDetailsLiveData.postValue(it)},
                error = {onErrorLiveData.postValue(it.message)}
        )
    }

    fun removeProject(projectId: String) {
        mAppRepository.deleteProject(projectId).fetchData(
                success = {onRemoveProjectLiveData.postValue(null)},
                error = {onErrorLiveData.postValue(it.message)}
        )
    }
}
