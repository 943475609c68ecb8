/*
 * Shows a judgment's case number and offers two actions on its document: a download through the
 * system DownloadManager and a send-to-email request through a view model shared with the parent
 * fragment. The document URL and case number come in through the arguments set by create and are
 * read lazily, with an empty string as the default. A download click checks for a URL, asks for
 * write-storage permission, then calls downloadFile. downloadFile posts spinner updates on
 * mHandler and enqueues a request that saves into the public Downloads folder under a name built
 * from the case number. onDestroyView drops any handler callbacks still pending.
 */
package com.bradania.courtcontrol.view.main.judgments.details

import android.Manifest
import android.app.DownloadManager
import android.app.DownloadManager.Request
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.View

import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment
import com.bradania.courtcontrol.view.main.judgments.overview.JudgmentOverviewViewModel
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.fragment_judgment_details.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import java.io.File

class JudgmentDetailsFragment : BaseMainActivityFragment() {
    companion object {
        private const val DOC_URL = "docUrl"
        private const val COURT_CASE_NUMBER = "courtCaseNumber"

        /**
         * The argument keys used here must match the ones the lazy fields read back.
         */
        fun create(docUrl: String, courtCaseNumber: String): JudgmentDetailsFragment =
            JudgmentDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString(DOC_URL, docUrl)
                    putString(COURT_CASE_NUMBER, courtCaseNumber)
                }
            }
    }

    /**
     * Empty when there are no arguments or the value is not a String; an empty URL hides the
     * download row.
     */
    private val mDocUrl by lazy {
        arguments?.get(DOC_URL) as? String ?: ""
    }

    private val mCourtCaseNumber by lazy {
        arguments?.get(COURT_CASE_NUMBER) as? String ?: ""
    }

    /**
     * Shared with the parent JudgmentOverviewFragment, which loads the judgment and shows the
     * loading and errors of the send-to-email request.
     */
    private val mViewModel by sharedViewModel<JudgmentOverviewViewModel>(from = { requireParentFragment() })

    /**
     * Runs the spinner updates of a download; what is still pending when the view goes is dropped.
     */
    private val mHandler = Handler()

    override fun getLayoutRes(): Int = R.layout.fragment_judgment_details

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With an empty case number the layout's default text stays.
        if (mCourtCaseNumber.isNotEmpty()) {
            tv_court_case_number.text = resources.getString(R.string.proceeding_details_template, mCourtCaseNumber)
        }

        // The listener still checks for an empty URL and shows a not-published message instead of
        // downloading.
        layout_download.setVisibility(mDocUrl.isNotEmpty())
        layout_download.setOnClickListener {
            if (mDocUrl.isEmpty()) {
                SnackbarHelper.show(
                    requireView(),
                    resources.getString(R.string.decision_not_published_text)
                )
                return@setOnClickListener
            }

            // Permission is requested on every click; if it is refused, nothing happens and no
            // message is shown.
            RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        downloadFile(mDocUrl)
                    }
                }
        }

        layout_send_to_email.setOnClickListener {
            // Does nothing until the shared view model has a judgment.
            mViewModel.mJudgment.value?.let { mViewModel.sendToEmailDocument(it.id) }
        }
        // Observing with the view's lifecycle ties this observer to the current view, not to the
        // fragment.
        mViewModel.onSentToEmailLiveData.observe(viewLifecycleOwner) {
            SnackbarHelper.show(requireView(), getString(R.string.operation_success))
        }
    }

    /**
     * Does nothing when the fragment has no context.
     */
    internal fun downloadFile(url: String) {
        context?.let { context ->
            mHandler.let { handler ->
                handler.post {
                    pr_loading.setVisibility(true)
                    iv_download.setVisibility(false)
                    SnackbarHelper.show(requireView(), getString(R.string.download_will_start_soon))
                }
                // The spinner hides after a fixed 2000 ms, not when the download ends; the system
                // notification reports real progress.
                handler.postDelayed({
                    pr_loading.setVisibility(false)
                    iv_download.setVisibility(true)
                }, 2000)
            }

            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val request = Request(Uri.parse(url))
                .also { request ->
                    val fileName = resources.getString(
                        R.string.file_name_template,
                        mCourtCaseNumber.replace('/', '_')
                    )
                    request.setTitle(fileName) // Title for notification.
                    request.setDescription(resources.getString(R.string.downloading_text))
                    request.setNotificationVisibility(
                        Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                    ) // to notify when download is complete
                    // Targets a file URI for fileName inside the public Downloads directory.
                    request.setDestinationUri(
                        Uri.parse(
                            Uri.fromFile(
                                getOutputFile(
                                    fileName
                                )
                            ).toString()
                        )
                    )
                }

            // The returned download id is discarded, so this fragment does not track the download
            // afterwards.
            downloadManager.enqueue(request)
        }
    }

    override fun onDestroyView() {
        // A null token removes every pending callback, so the delayed spinner update cannot touch
        // views after the view is gone.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Returns null when the public Downloads directory is unavailable.
     */
    private fun getOutputFile(fileName: String): File? =
        Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        )?.let {
            File(it.path, fileName)
        }
}
