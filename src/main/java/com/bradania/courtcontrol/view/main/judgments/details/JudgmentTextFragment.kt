/*
 * Shows a judgment's page in a WebView once a judgment number is known. onViewCreated configures
 * the WebView and then calls updateUi. updateData stores the number and calls updateUi too, so it
 * works before or after the view exists. Before the view exists, web_view is null and the load is
 * skipped, and the stored number is loaded later in onViewCreated. The web client's loading state
 * switches between the progress indicator and the card.
 */
package com.bradania.courtcontrol.view.main.judgments.details

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings

import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.util.ExtChromeWebClient
import com.bradania.courtcontrol.util.ExtWebViewClient
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment

import kotlinx.android.synthetic.main.fragment_judgment_text.*

open class JudgmentTextFragment : BaseMainActivityFragment() {
    private lateinit var mWebViewClient: ExtWebViewClient
    // Null until updateData is called; updateUi loads nothing while it is null.
    private var mJudgmentNumber: String? = null

    override fun getLayoutRes(): Int = R.layout.fragment_judgment_text

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebView()
        updateUi()
    }

    private fun initWebView() {
        val settings: WebSettings = web_view.settings
        with(settings) {
            javaScriptEnabled = true
            allowFileAccess = false
            domStorageEnabled = true
            loadWithOverviewMode = false
            val webViewUA = userAgentString
            // Removes the "; wv" token from the default user agent before any page loads.
            userAgentString = webViewUA.replace("; wv", "")
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        web_view.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        mWebViewClient =
            ExtWebViewClient()

        // While loading is true, the progress indicator shows and the card is hidden; when it is
        // false, the reverse.
        mWebViewClient.onLoading.observe(viewLifecycleOwner) {
            progress.setVisibility(it)
            lt_card.setVisibility(it.not())
        }

        web_view.webViewClient = mWebViewClient
        web_view.webChromeClient = ExtChromeWebClient(activity)
    }

    // Open, so a subclass can override how a new number is applied.
    open fun updateData(judgmentNumber: String) {
        mJudgmentNumber = judgmentNumber
        updateUi()
    }

    private fun updateUi() {
        mJudgmentNumber?.let {
            // The page address is a fixed path with the judgment number appended.
            val url = "https://reyestr.court.gov.ua/Review/$it"
            web_view?.loadUrl(url)
        }
    }
}
