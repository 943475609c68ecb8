/*
 * Fetches one client by id from the inherited repository and posts it to clientDto for observers;
 * a failed fetch posts the error's message to the inherited error stream instead.
 */
package com.bradania.courtcontrol.view.main.clients.details

import androidx.lifecycle.MutableLiveData

import com.bradania.courtcontrol.api.dtos.ClientDto
import com.bradania.courtcontrol.view.base.BaseViewModel

class ClientDetailsViewModel : BaseViewModel() {

    val clientDto = MutableLiveData<ClientDto>()

    fun loadClient(clientId: String) {
        mAppRepository.getClient(clientId).fetchData(
            success = {
                clientDto.postValue(it)
            },
            error = {
                onErrorLiveData.postValue(it.message)
            })
    }

}
