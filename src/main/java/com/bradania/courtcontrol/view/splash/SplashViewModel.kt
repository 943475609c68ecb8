/*
 * Picks the first screen after the splash. loadData asks the payments service to initialise, and
 * its completion callback checks the auth service for a stored bearer token. It then posts MAIN or
 * LOGIN to redirectionLiveData, which the activity observes.
 */
package com.bradania.courtcontrol.view.splash

import androidx.lifecycle.MutableLiveData
import com.bradania.courtcontrol.services.AuthService
import com.bradania.courtcontrol.services.PaymentsService
import com.bradania.courtcontrol.view.base.BaseViewModel
import org.koin.core.scope.Scope

class SplashViewModel: BaseViewModel() {

    // region variables
    private val rootScope: Scope = getKoin().rootScope

    /**
     * Both services are fetched lazily from Koin's root scope, so each is resolved on first use in
     * loadData or redirect.
     */
    private val mAuthService: AuthService by lazy {
        rootScope.get<AuthService>()
    }

    private val mPaymentsService: PaymentsService by lazy {
        rootScope.get<PaymentsService>()
    }

    var redirectionLiveData: MutableLiveData<ScreenEnum> = MutableLiveData()
    // endregion variables

    // region loaders
    fun loadData() {
        mPaymentsService.init {
            redirect()
        }
    }
    // endregion loaders

    // region utilities
    private fun redirect() {
        // User has token saved in database
        if (mAuthService.bearerToken.isNotEmpty()) {
            // An empty token posts LOGIN; any non-empty string posts MAIN without further checks.
            // postValue may be called from any thread.
            redirectionLiveData.postValue(ScreenEnum.MAIN)
        } else {
            redirectionLiveData.postValue(ScreenEnum.LOGIN)
        }
    }
    // endregion utilities

    // region enums
    enum class ScreenEnum{
        MAIN, LOGIN, ON_BOARDING
    }
    // endregion enums
}
