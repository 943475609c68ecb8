/*
 * Fetches, creates and updates a proceeding through the app repository and publishes each result
 * to observers. The proceeding loaded before editing and the one returned after a create or update
 * go out as LiveEvents. The client and project lists go out as MutableLiveData. Every failure
 * posts a message to onErrorLiveData, which comes from BaseViewModel.
 */
package com.bradania.courtcontrol.view.main.proceedings.edit

import androidx.lifecycle.MutableLiveData
import com.bradania.courtcontrol.api.dtos.ClientDto
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.api.dtos.ProjectDto
import com.bradania.courtcontrol.view.base.BaseViewModel
import com.hadilq.liveevent.LiveEvent
import retrofit2.HttpException
import java.util.Locale

class ProceedingEditViewModel : BaseViewModel() {

    /**
     * Filled by loadProceeding. proceedingPostEditLiveData is filled by both createProceeding and
     * updateProceeding, so an observer sees the same event whichever one ran.
     */
    val proceedingBeforeEditLiveData = LiveEvent<ProceedingDto>()
    val proceedingPostEditLiveData = LiveEvent<ProceedingDto>()

    val clientsLiveData = MutableLiveData<List<ClientDto>>()
    val projectsLiveData = MutableLiveData<List<ProjectDto>>()

    fun loadProceeding(proceedingId: String) {
        mAppRepository.getProceeding(proceedingId).fetchData({ proceedingBeforeEditLiveData.postValue(it) }, { onErrorLiveData.postValue(it.message) })
    }

    fun createProceeding(proceeding: ProceedingDto) {
        mAppRepository.createProceeding(proceeding).fetchData(
            { proceedingPostEditLiveData.postValue(it) },
            { throwable ->
                // A server "already exists" response gets the message below; any other error shows
                // its own message.
                (throwable as? HttpException)?.response()?.errorBody()?.string()?.let {
                    // The error body is lower-cased with the default locale first, so a body
                    // containing "Exists" or "EXISTS" also matches.
                    if (it.toLowerCase(Locale.getDefault()).contains("exists")) {
                        onErrorLiveData.postValue("Справа із вказаним номер вже зареєстрована")
                    } else {
                        onErrorLiveData.postValue(throwable.message)
                    }
                } ?: onErrorLiveData.postValue(throwable.message)
            }
        )
    }

    fun updateProceeding(proceeding: ProceedingDto) {
        mAppRepository.updateProceeding(proceeding).fetchData({ proceedingPostEditLiveData.postValue(it) }, { onErrorLiveData.postValue(it.message) })
    }

    fun loadClients() {
        // Unlike the proceeding calls, this passes false as the third fetchData argument, and
        // loadProjects does the same.
        mAppRepository.getClients().fetchData({ clientsLiveData.postValue(it) }, { onErrorLiveData.postValue(it.message) }, false)
    }

    fun loadProjects() {
        mAppRepository.getProjects().fetchData({ projectsLiveData.postValue(it) }, { onErrorLiveData.postValue(it.message) }, false)
    }

}
