/*
 * Covers the judgments tab and the judgment overview. The first test checks the list's unread
 * marks, marking read on open, the document page in a WebView with its progress bar, download
 * through DownloadManager, mailing the document, and an unpublished judgment. The second test
 * drives JudgmentsViewModel paging directly by setting its page LiveData. The overview keeps the
 * text and the details as child fragments, which the test finds in its childFragmentManager.
 */
package com.bradania.courtcontrol.view.main.judgments

import android.Manifest
import android.app.DownloadManager
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.bradania.courtcontrol.AppTest
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.JudgmentDto
import com.bradania.courtcontrol.api.dtos.Page
import com.bradania.courtcontrol.view.main.MainActivity
import com.bradania.courtcontrol.view.main.judgments.details.JudgmentDetailsFragment
import com.bradania.courtcontrol.view.main.judgments.details.JudgmentTextFragment
import com.bradania.courtcontrol.view.main.judgments.list.JudgmentsAdapter
import com.bradania.courtcontrol.view.main.judgments.list.JudgmentsFragment
import com.bradania.courtcontrol.view.main.judgments.list.JudgmentsViewModel
import com.bradania.courtcontrol.view.main.judgments.overview.JudgmentOverviewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class JudgmentsJobTest : AppTest() {

    /**
     * Finds the row by judgment id in the adapter items, since the order depends on read state. It
     * then taps the row and waits for the overview.
     */
    private fun MainActivity.openJudgment(rows: RecyclerView, id: String): JudgmentOverviewFragment {
        rows.row((rows.adapter as JudgmentsAdapter).items.indexOfFirst { it.id == id }).tap()
        return await()
    }

    @Test
    fun `judgments are listed unread first, read when opened, with text, download and mail of the document`() {
        val email = logIn()
        addProceeding("123/4567/25")
        JudgmentTextFragment().updateData("130457712")
        val main = openMain(R.id.page_judgments)
        val rows = main.await<JudgmentsFragment>().list()
        waitUntil { rows.adapter!!.itemCount == 2 }
        // Row 0 carries the new mark, since unread judgments are listed first.
        assertEquals(View.VISIBLE, rows.row(0).find<View>(R.id.iv_new).visibility)

        val overview = main.openJudgment(rows, "j-201")
        // Opening the judgment is enough for the server to report it read.
        waitUntil { api.getJudgment(token, "j-201").blockingFirst().isRead }
        val web = { overview.childFragmentManager.fragments.first { it is JudgmentTextFragment }.requireView() }
        waitUntil { shadowOf(web().findViewById<WebView>(R.id.web_view)).lastLoadedUrl != null }
        val webView = web().findViewById<WebView>(R.id.web_view)
        assertEquals("https://reyestr.court.gov.ua/Review/130457712", shadowOf(webView).lastLoadedUrl)
        // The WebViewClient callbacks are called by hand so showing and hiding the progress bar
        // can be checked. idle lets the resulting UI updates run.
        shadowOf(webView).webViewClient.onPageStarted(webView, shadowOf(webView).lastLoadedUrl, null)
        idle()
        assertEquals(View.VISIBLE, web().findViewById<View>(R.id.progress).visibility)
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        idle()
        assertEquals(View.GONE, web().findViewById<View>(R.id.progress).visibility)

        val details = overview.childFragmentManager.fragments.first { it is JudgmentDetailsFragment }.requireView()
        assertTrue(details.text(R.id.tv_court_case_number).contains("123/4567/25"))
        // The storage permission is granted first so the tap reaches DownloadManager.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        details.tap(R.id.layout_download)
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        assertEquals("https://reyestr.court.example/Review/130457712", shadowOf(downloads.getRequest(0)).uri.toString())
        // After the delay, the downloaded mark is shown.
        idle(2000)
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.iv_download).visibility)
        details.tap(R.id.layout_send_to_email)
        // The server log records a mail to the logged-in address with the document number.
        waitUntil { server.log.any { it.startsWith("mail to $email: judgment 130457712") } }
        waitUntil { snackbarText(main) == app.getString(R.string.operation_success) }

        // This second download makes the count 2, and the unpublished judgment later must not
        // raise it.
        details.tap(R.id.layout_download)
        main.onBackPressed()
        idle(2000)
        val list = main.await<JudgmentsFragment>().list()
        assertEquals(2, list.adapter!!.itemCount)
        val read = (list.adapter as JudgmentsAdapter).items.indexOfFirst { it.id == "j-201" }
        // j-201 has lost its new mark in the reloaded list.
        assertEquals(View.GONE, list.row(read).find<View>(R.id.iv_new).visibility)
        val unpublished = main.openJudgment(list, "j-202")
        waitUntil { unpublished.childFragmentManager.fragments.any { it is JudgmentDetailsFragment && it.view != null } }
        val noDocument = unpublished.childFragmentManager.fragments.first { it is JudgmentDetailsFragment }.requireView()
        noDocument.tap(R.id.layout_download)
        waitUntil { snackbarText(main) == app.getString(R.string.decision_not_published_text) }
        // The unpublished judgment only shows a snackbar, and no third request is queued.
        assertEquals(2, downloads.requestCount)
    }

    @Test
    fun `the judgments page index moves to the next page and stops after the last one`() {
        logIn()
        addProceeding("640/15320/25")
        val model = JudgmentsViewModel()
        // An empty query loads the first page, where the server has two judgments.
        model.loadJudgmentsPage("")
        waitUntil { model.judgmentsPageLiveData.value != null }
        assertEquals(0 to 2, model.judgmentsPageLiveData.value!!.let { it.pageIndex to it.items.size })

        // A page with index 0 is set by hand, and the next load is expected to move to index 1.
        model.judgmentsPageLiveData.value = Page<JudgmentDto>(0, 10, 3, 25, emptyList())
        model.loadJudgmentsPage("")
        waitUntil { model.judgmentsPageLiveData.value!!.pageIndex == 1 }

        val last = Page<JudgmentDto>(1, 10, 2, 12, emptyList())
        model.judgmentsPageLiveData.value = last
        model.loadJudgmentsPage("")
        // No change is expected, so there is nothing to wait for. A fixed sleep and idle give any
        // stray request time to land before assertSame checks that the same object is still held.
        Thread.sleep(500)
        idle()
        assertSame(last, model.judgmentsPageLiveData.value)
    }
}
