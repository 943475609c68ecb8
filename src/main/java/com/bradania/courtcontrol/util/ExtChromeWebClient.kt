package com.bradania.courtcontrol.util

import android.app.Activity
import android.webkit.WebChromeClient

/**
 * The chrome client of the app's web views, made for the activity that shows them; it gives them
 * the platform's default dialogs and progress.
 */
class ExtChromeWebClient(private val activity: Activity?) : WebChromeClient()
