/*
 * Holds the project list for the projects screen; loadProjects asks the repository for projects
 * and posts either the result or the error message to live data.
 */
package com.bradania.courtcontrol.view.main.projects.list

import androidx.lifecycle.MutableLiveData
import com.bradania.courtcontrol.api.dtos.ProjectDto
import com.bradania.courtcontrol.view.base.BaseViewModel

class ProjectsViewModel : BaseViewModel() {

    val projectsLiveData = MutableLiveData<List<ProjectDto>>()

    fun loadProjects() {
        mAppRepository.getProjects().fetchData({
            projectsLiveData.postValue(it)
        }, {
            onErrorLiveData.postValue(it.message)
        })
    }
}
