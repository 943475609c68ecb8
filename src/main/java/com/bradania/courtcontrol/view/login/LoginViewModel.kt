/*
 * Turns login, Google sign-in and password-reset requests into repository calls and reports
 * outcomes through LiveData that LoginActivity observes. Both sign-in paths store the returned
 * account in AuthService before posting it, so the account is already saved when the activity
 * navigates on it.
 */
package com.bradania.courtcontrol.view.login

import androidx.lifecycle.MutableLiveData
import com.bradania.courtcontrol.api.dtos.ForgetPasswordDto
import com.bradania.courtcontrol.api.dtos.GoogleSignInDto
import com.bradania.courtcontrol.api.dtos.LoggedAccountDto
import com.bradania.courtcontrol.api.dtos.LoginAccountDto
import com.bradania.courtcontrol.services.AuthService
import com.bradania.courtcontrol.view.base.BaseViewModel
import org.koin.core.scope.Scope
import retrofit2.HttpException

class LoginViewModel : BaseViewModel() {
    private val rootScope: Scope = getKoin().rootScope
    /**
     * Resolved from Koin's root scope on first use, not at construction.
     */
    private val mAuthService: AuthService by lazy { rootScope.get<AuthService>() }
    val accountLiveData: MutableLiveData<LoggedAccountDto> = MutableLiveData()
    val forgotPasswordLiveData: MutableLiveData<ForgetPasswordDto> = MutableLiveData()


    fun login(formAuthorization: LoginAccountDto) {
        mAppRepository.login(formAuthorization).fetchData(
            {
                mAuthService.setAccount(it)
                // postValue lets this callback run off the main thread; observers receive the
                // value on the main thread.
                accountLiveData.postValue(it)
            },
            {
                // For HTTP errors the server's error body text is preferred, falling back to the
                // exception message; for example, a rejected login whose response carries a body
                // shows that body in the snackbar.
                val error = if (it is HttpException) {
                    it.response()?.errorBody()?.string() ?: it.message
                } else it.message
                onErrorLiveData.postValue(error)
            }
        )
    }

    fun googleSignIn(idToken: String?) {
        mAppRepository.googleSignIn(GoogleSignInDto(idToken, "Android")).fetchData(
            {
                mAuthService.setAccount(it)
                accountLiveData.postValue(it)
            },
            {
                // Unlike login, only the exception message is posted, never the HTTP error body.
                onErrorLiveData.postValue(it.message)
            }
        )
    }

    fun forgetPassword(forgetPassword: ForgetPasswordDto) {
        mAppRepository.forgetPassword(forgetPassword).fetchData(
            {
                forgotPasswordLiveData.postValue(it)
            },
            {
                val error = (it as? HttpException)?.response()?.errorBody()?.string() ?: it.message
                onErrorLiveData.postValue(error)
            }
        )
    }
}
