/*
 * Backs a client form that either edits an existing client or creates a new one, chosen by
 * editMode. loadClient fills clientLiveData with the fetched client, or with null when there is
 * nothing to prefill. applyChanges sends the form's ClientDto to update or create and signals
 * onOperationFinished on success. Errors go to onErrorLiveData as messages. Callers must set
 * editMode and clientId before calling loadClient.
 */
package com.bradania.courtcontrol.view.main.clients.edit

import androidx.lifecycle.MutableLiveData

import com.bradania.courtcontrol.api.dtos.ClientDto
import com.bradania.courtcontrol.view.base.BaseViewModel

class ClientEditViewModel : BaseViewModel() {
  // loading client detail in edit mode -> prepopulate all views with its data
  var editMode: Boolean = false
  var clientId: String = ""

  /**
   * Holds no data; it is posted with null only as a signal that the create or update succeeded.
   */
  var onOperationFinished = MutableLiveData<Void>()
  var clientLiveData = MutableLiveData<ClientDto?>()

  fun loadClient() {
    if (editMode) {
      mAppRepository.getClient(clientId).fetchData(
        success = { clientLiveData.postValue(it) },
        error = { onErrorLiveData.postValue(it.message) }
      )
    } else {
      // No request runs in this branch, so loading is hidden here directly, and null tells
      // observers there is no client to prefill.
      hideLoading()
      clientLiveData.postValue(null)
    }
  }

  fun applyChanges(clientDto: ClientDto) = if (editMode) {
    updateClient(clientDto)
  } else {
    createClient(clientDto)
  }

  private fun createClient(clientDto: ClientDto) =
    mAppRepository.createClient(clientDto).fetchData(
      success = { onOperationFinished.postValue(null) },
      error = { onErrorLiveData.postValue(it.message) }
    )

  private fun updateClient(clientDto: ClientDto) =
    mAppRepository.updateClient(clientDto).fetchData(
      success = { onOperationFinished.postValue(null) },
      error = { onErrorLiveData.postValue(it.message) }
    )
}
