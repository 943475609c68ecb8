/*
 * Loads a proceeding's details and fairs and marks its judgments as read, publishing the results
 * through LiveData. Each call goes through fetchData with success and error callbacks, and every
 * failure posts the throwable's message to the inherited onErrorLiveData. Marking as read returns
 * no data and only signals a refresh.
 */
package com.bradania.courtcontrol.view.main.proceedings.details

import androidx.lifecycle.MutableLiveData

import com.bradania.courtcontrol.api.dtos.FairDto
import com.bradania.courtcontrol.api.dtos.ProceedingDetailsDto
import com.bradania.courtcontrol.view.base.BaseViewModel

class ProceedingDetailsViewModel : BaseViewModel() {

    val proceedingDetailsLiveData = MutableLiveData<ProceedingDetailsDto>()
    /**
     * Void carries no value, so posting null here only tells observers to reload.
     */
    val onNeedRefreshLiveData = MutableLiveData<Void>()
    val proceedingFairsLD: MutableLiveData<List<FairDto>> = MutableLiveData()

    fun markProceedingJudgmentsAsRead(proceedingId: String) {
        mAppRepository.markProceedingJudgmentsAsRead(proceedingId).fetchData(
                  success = {
                      onNeedRefreshLiveData.postValue(null)
                  },
                  error = { throwable ->
                      onErrorLiveData.postValue(throwable.message)
                  })
    }

    fun loadProceedingDetails(
        proceedingId: String,
    ) {
        // Details and fairs are fetched separately, so either LiveData may update first, or alone
        // if the other call fails.
        mAppRepository.getProceedingDetails(proceedingId).fetchData(
                  success = { data ->
                      proceedingDetailsLiveData.postValue(data)
                  },
                  error = { throwable ->
                      onErrorLiveData.postValue(throwable.message)
                  })

    }

    fun loadProceedingFairs(proceedingId: String) {
        mAppRepository.getProceedingFairs(proceedingId).fetchData(
                  success = { data ->
                      proceedingFairsLD.postValue(data)
                  },
                  error = { throwable ->
                      onErrorLiveData.postValue(throwable.message)
                  })

    }
}
