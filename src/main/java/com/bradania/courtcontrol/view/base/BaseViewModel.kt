/*
 * Runs Rx calls for subclasses through fetchData extensions on Observable and Completable, posting
 * a loading flag around each call and passing errors to the auth service before the caller's
 * handler. Each subscription goes into one CompositeDisposable, which is cleared in onCleared so
 * no callback outlives the ViewModel.
 */
package com.bradania.courtcontrol.view.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bradania.courtcontrol.api.AppRepository
import com.bradania.courtcontrol.di.ServicesProvider
import com.bradania.courtcontrol.services.AuthService
import com.hadilq.liveevent.LiveEvent
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.koin.core.KoinComponent
import org.koin.core.inject
import timber.log.Timber

open class BaseViewModel : ViewModel(), LifecycleObserver, KoinComponent {
    private val mDisposables = CompositeDisposable()
    private val mAuthService: AuthService by inject()
    protected val mAppRepository: AppRepository by inject()


    val onErrorLiveData = LiveEvent<String>()
    /**
     * Set with postValue, so fetchData callbacks may run on any thread; with loading on, it is
     * true from subscribe until an item or the error arrives.
     */
    val loadingEvent = MutableLiveData<Boolean>()

    protected fun showLoading() {
        loadingEvent.postValue(true)
    }

    protected fun hideLoading() {
        loadingEvent.postValue(false)
    }

    private fun addToCompositeDisposable(disposable: Disposable) = mDisposables.add(disposable)

    override fun onCleared() {
        // clear disposes every held subscription but leaves the container usable.
        mDisposables.clear()
        super.onCleared()
    }

    protected fun <T : Any> Observable<T>.fetchData(
            success: (T) -> Unit = {},
            error: (Throwable) -> Unit = {},
            loading: Boolean = true
    ) {
        if (loading)
            showLoading()
        val disposable = this.subscribe({
            // Each emitted item is logged as JSON before success runs.
            Timber.v(ServicesProvider.gson.toJson(it))
            if (loading)
                hideLoading()
            success(it)
        }, {
            Timber.v(it)
            // The auth service sees every error before the caller's handler, and the flag is
            // hidden only after both have run.
            mAuthService.tryHandleError(it)
            error(it)
            if (loading)
                hideLoading()
        })
        addToCompositeDisposable(disposable)
    }


    protected fun Completable.fetchData(
            success: () -> Unit = {},
            error: (Throwable) -> Unit = {},
            loading: Boolean = true
    ) {
        if (loading)
            showLoading()
        // Same flow as the Observable version, without the JSON logging.
        val disposable = this.subscribe({
            if (loading)
                hideLoading()
            success()
        }, {
            Timber.v(it)
            mAuthService.tryHandleError(it)
            error(it)
            if (loading)
                hideLoading()
        })
        addToCompositeDisposable(disposable)
    }
}
