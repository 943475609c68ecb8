package com.bradania.courtcontrol.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout

/**
 * Gives the web view JavaScript dialogs and shows a page's full-screen content over the activity's
 * window. A null activity, as from a detached fragment, shows no full-screen content.
 */
class ExtChromeWebClient(private val activity: Activity?) : WebChromeClient() {
    private var mCustomView: View? = null

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        mCustomView = view
        (activity?.window?.decorView as? FrameLayout)?.addView(
            view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    override fun onHideCustomView() {
        (activity?.window?.decorView as? FrameLayout)?.removeView(mCustomView)
        mCustomView = null
    }
}
