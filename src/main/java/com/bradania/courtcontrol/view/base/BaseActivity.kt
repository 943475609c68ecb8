/*
 * Base activity that gets a Firebase Analytics instance in onCreate and gives subclasses two
 * helpers: one logs a fixed select-content event to Firebase and a named event to the Facebook app
 * events logger, the other hides the soft keyboard.
 */
package com.bradania.courtcontrol.view.base

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics

abstract class BaseActivity: AppCompatActivity() {

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    /**
     * Valid only after onCreate has run, because firebaseAnalytics is lateinit and stays unset
     * until then.
     */
    fun logFirebaseEvent() {
        val bundle = bundleOf(
            FirebaseAnalytics.Param.ITEM_ID to "screen",
            FirebaseAnalytics.Param.ITEM_NAME to "proceeding")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        val logger : AppEventsLogger = AppEventsLogger.newLogger(this)
        logger.logEvent("test log event")
    }

    protected fun closeKeyboard() {
        val view = this.currentFocus
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null){
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
