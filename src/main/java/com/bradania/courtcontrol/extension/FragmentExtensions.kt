package com.bradania.courtcontrol.extension

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.fragment.app.Fragment
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.util.SnackbarHelper

/**
 * Reads the argument under key on first access; a missing one or one of another type gives
 * default.
 */
inline fun <reified T> Fragment.argument(key: String, default: T): Lazy<T> =
    lazy { arguments?.get(key) as? T ?: default }

/**
 * Starts the intent's activity; a device with no app for it gets the error message instead of a
 * crash.
 */
fun Fragment.startIntentActivity(intent: Intent) {
    try {
        // On a device with no app for the intent, startActivity throws ActivityNotFoundException.
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // requireView() throws when the fragment has no view, so call this only between
        // onCreateView and onDestroyView.
        SnackbarHelper.show(requireView(), getString(R.string.operation_error))
    }
}
