/*
 * Fetches the clients from the repository and posts the list to clientsLiveData, or posts the
 * error's message to onErrorLiveData; ClientsFragment calls loadClients and observes both.
 */
package com.bradania.courtcontrol.view.main.clients.list

import androidx.lifecycle.MutableLiveData

import com.bradania.courtcontrol.api.dtos.ClientDto
import com.bradania.courtcontrol.view.base.BaseViewModel

class ClientsViewModel : BaseViewModel() {

  val clientsLiveData = MutableLiveData<List<ClientDto>>()

  fun loadClients() = mAppRepository.getClients().fetchData(
    success = { clientsLiveData.postValue(it) },
    error = { onErrorLiveData.postValue(it.message) }
  )

}
