/*
 * Holds the overview screen's proceedings list and a deletion event, both filled from
 * mAppRepository requests through fetchData. Results are posted with postValue, so the fragment
 * observes them on the main thread. The load request passes no error callback.
 */
package com.bradania.courtcontrol.view.main.clients.overview

import androidx.lifecycle.MutableLiveData
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.view.base.BaseViewModel

class ClientOverviewViewModel : BaseViewModel() {

    val clientProceedingsLiveData = MutableLiveData<List<ProceedingDto>>()
    /**
     * Used purely as a signal. Its value is always null.
     */
    val onRemoveClientLiveData = MutableLiveData<Void>()

    /**
     * The list is posted as received, replacing any earlier value.
     */
    fun loadClientProceedings(clientId: String) {
        mAppRepository.getClientProceedings(clientId).fetchData(
            success = {
                clientProceedingsLiveData.postValue(it)
            }
        )
    }

    /**
     * Only this request supplies error, forwarding the message to onErrorLiveData for the
     * fragment's snackbar.
     */
    fun removeClient(clientId: String) {
        mAppRepository.deleteClient(clientId).fetchData(
            success = {
                onRemoveClientLiveData.postValue(null)
            },
            error = {
                onErrorLiveData.postValue(it.message)
            }
        )
    }
}
