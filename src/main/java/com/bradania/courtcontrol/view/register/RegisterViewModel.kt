/*
 * Sends the registration form through the app repository. On success it stores the returned
 * account in AuthService before posting it to registerLiveData, so observers that move on to the
 * main screen find the account already set. On failure it posts the error's message to
 * onErrorLiveData.
 */
package com.bradania.courtcontrol.view.register

import androidx.lifecycle.MutableLiveData
import com.bradania.courtcontrol.api.dtos.LoggedAccountDto
import com.bradania.courtcontrol.api.dtos.RegisterAccountDto
import com.bradania.courtcontrol.services.AuthService
import com.bradania.courtcontrol.view.base.BaseViewModel
import org.koin.core.inject

class RegisterViewModel : BaseViewModel() {

    private val mAuthService: AuthService by inject()

    val registerLiveData = MutableLiveData<LoggedAccountDto>()

    fun register(formRegistration: RegisterAccountDto) {
        mAppRepository.register(formRegistration).fetchData(
                success = {
                    mAuthService.setAccount(it)
                    registerLiveData.postValue(it)
                },
                error = {
                    onErrorLiveData.postValue(it.message)
                }
        )
    }

}
