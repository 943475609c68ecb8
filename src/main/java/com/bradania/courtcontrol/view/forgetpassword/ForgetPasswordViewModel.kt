/*
 * Sends the reset request through mAppRepository and reports the outcome through LiveData that the
 * activity observes. On success the returned account is stored in AuthService and posted to
 * resetPasswordLiveData, and on error the exception message goes to onErrorLiveData.
 */
package com.bradania.courtcontrol.view.forgetpassword

import androidx.lifecycle.MutableLiveData

import com.bradania.courtcontrol.api.dtos.LoggedAccountDto
import com.bradania.courtcontrol.api.dtos.ResetPasswordDto
import com.bradania.courtcontrol.services.AuthService
import com.bradania.courtcontrol.view.base.BaseViewModel

class ForgetPasswordViewModel : BaseViewModel() {
    /**
     * Resolved lazily from the Koin root scope on first use.
     */
    private val mAuthService by getKoin().rootScope.inject<AuthService>()
    val resetPasswordLiveData: MutableLiveData<LoggedAccountDto> = MutableLiveData<LoggedAccountDto>()

    fun resetPassword(resetPasswordDto: ResetPasswordDto) {
        mAppRepository.resetPassword(resetPasswordDto).fetchData(
            success = {
                mAuthService.setAccount(it)
                resetPasswordLiveData.postValue(it)
            },
            error = {
                onErrorLiveData.postValue(it.message)
            }
        )
    }
}
