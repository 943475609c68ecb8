/*
 * Fetches a project for the edit form and sends creates and updates through mAppRepository. Create
 * and update both post to projectEndLiveData, so the edit screen handles either success the same
 * way; every failure posts its message to onErrorLiveData.
 */
package com.bradania.courtcontrol.view.main.projects.edit

import androidx.lifecycle.MutableLiveData

import com.bradania.courtcontrol.api.dtos.ProjectDto
import com.bradania.courtcontrol.view.base.BaseViewModel

class ProjectEditViewModel: BaseViewModel() {
    val editProjectLiveData = MutableLiveData<ProjectDto>()
    /**
     * Holds whatever the repository returns for the saved project.
     */
    val projectEndLiveData = MutableLiveData<ProjectDto>()

    fun loadProject(projectId: String) {
        mAppRepository.getProjectDetails(projectId).fetchData(
                success = {editProjectLiveData.postValue(it)},
                error = {onErrorLiveData.postValue(it.message)}
        )
    }
    fun createProject(project: ProjectDto) {
        mAppRepository.createProject(project).fetchData(
                success = {projectEndLiveData.postValue(it)},
                error = {onErrorLiveData.postValue(it.message)}
        )
    }
    fun updateProject(project: ProjectDto) {
        mAppRepository.updateProject(project).fetchData(
                success = {projectEndLiveData.postValue(it)},
                error = {onErrorLiveData.postValue(it.message)}
        )
    }
}
