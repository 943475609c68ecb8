package com.bradania.courtcontrol.view.main.clients.overview

import androidx.lifecycle.MutableLiveData
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.view.base.BaseViewModel

class ClientOverviewViewModel : BaseViewModel() {

    val clientProceedingsLiveData = MutableLiveData<List<ProceedingDto>>()
    /**
     * Void carries no value; only the emission itself signals completed removal.
     */
    val onRemoveClientLiveData = MutableLiveData<Void>()

    fun loadClientProceedings(clientId: String) {
        fetchData(
            request = mAppRepository.getClientProceedings(clientId),
            onSuccess = {
                clientProceedingsLiveData.postValue(it)
            }
        )
    }

    /**
     * Only this request supplies onError, forwarding the message to onErrorLiveData for the
     * fragment's snackbar.
     */
    fun removeClient(clientId: String) {
        fetchData(
            request = mAppRepository.deleteClient(clientId),
            onSuccess = {
                onRemoveClientLiveData.postValue(null)
            },
            onError = {
                onErrorLiveData.postValue(it.message)
            }
        )
    }
}
