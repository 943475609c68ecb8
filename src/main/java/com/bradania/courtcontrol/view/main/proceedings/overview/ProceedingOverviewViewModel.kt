/*
 * Loads and deletes a proceeding through the repository's fetchData callbacks, posting a success
 * to proceedingLiveData or a one-shot removal event, and any failure message to onErrorLiveData.
 */
package com.bradania.courtcontrol.view.main.proceedings.overview

import androidx.lifecycle.MutableLiveData
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.view.base.BaseViewModel
import com.hadilq.liveevent.LiveEvent

class ProceedingOverviewViewModel : BaseViewModel() {

    val proceedingLiveData = MutableLiveData<ProceedingDto>()
    /**
     * Each removal is delivered only once, so a re-attached observer does not navigate back again.
     */
    val onRemoveProceedingLiveData = LiveEvent<String>()

    fun loadProceeding(proceedingId: String) {
        mAppRepository.getProceeding(proceedingId).fetchData({ proceedingLiveData.postValue(it) }, { onErrorLiveData.postValue(it.message) })
    }

    fun removeProceeding(proceedingId: String) {
        mAppRepository.deleteProceeding(proceedingId).fetchData({ onRemoveProceedingLiveData.postValue(proceedingId) }, { onErrorLiveData.postValue(it.message) })
    }

    fun markProceedingAsReadUi(mProceedingId: String) {
        // Zeroes the unread count on the cached object in place and reposts it so observers hide
        // the badge, without calling the repository.
        proceedingLiveData.value?.judgmentNewCount = 0
        proceedingLiveData.postValue(proceedingLiveData.value)
    }

}
