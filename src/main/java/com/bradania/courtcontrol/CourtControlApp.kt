/*
 * Sets up process-wide services once, when the application process starts: debug logging through
 * Timber, dependency injection through Koin with appModule and navigationModule, and OneSignal
 * push notifications. onCreate runs them in that order, so Koin is ready before any injected class
 * such as AppRepository is used.
 */
package com.bradania.courtcontrol

import android.app.Application
import android.content.Context

import androidx.lifecycle.LifecycleObserver

import com.bradania.courtcontrol.di.appModule
import com.bradania.courtcontrol.di.navigationModule
import com.onesignal.OneSignal

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

import timber.log.Timber

class CourtControlApp : Application(), LifecycleObserver {

    override fun onCreate() {
        super.onCreate()
        initTimber()
        initKoin()
        initOneSignal()
    }

    private fun initOneSignal() {
        // Sends all OneSignal log output to logcat but shows no on-screen log alerts.
        OneSignal.setLogLevel(
                OneSignal.LOG_LEVEL.VERBOSE,
                OneSignal.LOG_LEVEL.NONE
        )
        // Notifications arriving while the app is in the foreground appear as ordinary
        // notifications, and the device is unsubscribed when the user turns notifications off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init()
    }

    private fun initKoin() {
        startKoin {
            androidLogger()
            androidContext(this@CourtControlApp)
            modules(listOf(appModule, navigationModule))
        }
    }

    private fun initTimber() {
        Timber.plant(Timber.DebugTree())
    }
}
