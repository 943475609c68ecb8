package com.bradania.courtcontrol.util

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Keeps the page inside the web view and reports through onLoading whether a page is loading.
 */
class ExtWebViewClient : WebViewClient() {
    private val mOnLoading = MutableLiveData<Boolean>()
    val onLoading: LiveData<Boolean> = mOnLoading

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Set directly with value, which needs the main thread; WebView calls these callbacks
        // there.
        mOnLoading.value = true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        mOnLoading.value = false
    }
}
