/*
 * Shows a short-length Snackbar anchored to the given view.
 */
package com.bradania.courtcontrol.util

import android.view.View
import com.google.android.material.snackbar.Snackbar

object SnackbarHelper {
    fun show(view: View, text: String) {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show()
    }
}
