package com.bradania.courtcontrol.view.main.clients.details

import androidx.lifecycle.MutableLiveData

import com.bradania.courtcontrol.api.dtos.ClientDto
import com.bradania.courtcontrol.view.base.BaseViewModel

class ClientDetailsViewModel : BaseViewModel() {

    val clientDto = MutableLiveData<ClientDto>()

    /**
     * Success posts the client for observers; failure posts only the error message to
     * onErrorLiveData.
     */
    fun loadClient(clientId: String) {
        fetchData(mAppRepository.getClient(clientId),
            success = {
                clientDto.postValue(it)
            },
            failure = {
                onErrorLiveData.postValue(it.message)
            })
    }

}
