package com.bradania.courtcontrol.extension

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The request runs on the IO scheduler and its result is delivered on the main thread, so
 * subscribers may touch views directly.
 */
fun <T> Observable<T>.toMainThread(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Same threading as the Observable version: the work runs on IO, and completion and errors arrive
 * on the main thread.
 */
fun Completable.toMainThread(): Completable =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
