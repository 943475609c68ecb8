package com.bradania.courtcontrol.view.main.judgments

import android.Manifest
import android.app.DownloadManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.JudgmentDto
import com.bradania.courtcontrol.api.dtos.Page
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.view.main.clients.MainScreenUserTest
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
import java.time.Duration

class JudgmentsJobTest : MainScreenUserTest() {

    private fun openJudgment(rows: RecyclerView, id: String): JudgmentOverviewFragment {
        val position = (rows.adapter as JudgmentsAdapter).items.indexOfFirst { it.id == id }
        tap(row(rows, position))
        return waitFor()
    }

    @Test
    fun `judgments are listed unread first, read when opened, with text, download and mail of the document`() {
        val email = logIn()
        api.createProceeding(token, ProceedingDto(courtCaseNumber = "123/4567/25")).blockingFirst()
        openMain(R.id.page_judgments)
        val rows = waitFor<JudgmentsFragment>().requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { rows.adapter!!.itemCount == 2 }
        assertEquals(View.VISIBLE, row(rows, 0).findViewById<View>(R.id.iv_new).visibility)

        val overview = openJudgment(rows, "j-201")
        waitUntil { api.getJudgment(token, "j-201").blockingFirst().isRead }
        val web = { overview.childFragmentManager.fragments.first { it is JudgmentTextFragment }.requireView() }
        waitUntil { layOut(); shadowOf(web().findViewById<WebView>(R.id.web_view)).lastLoadedUrl != null }
        val webView = web().findViewById<WebView>(R.id.web_view)
        assertEquals("https://reyestr.court.gov.ua/Review/130457712", shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).webViewClient.onPageStarted(webView, shadowOf(webView).lastLoadedUrl, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, web().findViewById<View>(R.id.progress).visibility)
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, web().findViewById<View>(R.id.progress).visibility)

        val details = overview.childFragmentManager.fragments.first { it is JudgmentDetailsFragment }.requireView()
        assertTrue(text(details, R.id.tv_court_case_number).contains("123/4567/25"))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(details.findViewById(R.id.layout_download))
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        assertEquals("https://reyestr.court.example/Review/130457712", shadowOf(downloads.getRequest(0)).uri.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.iv_download).visibility)
        tap(details.findViewById(R.id.layout_send_to_email))
        waitUntil { server.log.any { it.startsWith("mail to $email: judgment 130457712") } }
        waitUntil { snackbarText(main) == app.getString(R.string.operation_success) }

        main.onBackPressed()
        val list = waitFor<JudgmentsFragment>().requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val read = (list.adapter as JudgmentsAdapter).items.indexOfFirst { it.id == "j-201" }
        assertEquals(View.GONE, row(list, read).findViewById<View>(R.id.iv_new).visibility)
        val unpublished = openJudgment(list, "j-202")
        waitUntil { layOut(); unpublished.childFragmentManager.fragments.any { it is JudgmentDetailsFragment && it.view != null } }
        val noDocument = unpublished.childFragmentManager.fragments.first { it is JudgmentDetailsFragment }.requireView()
        tap(noDocument.findViewById(R.id.layout_download))
        waitUntil { snackbarText(main) == app.getString(R.string.decision_not_published_text) }
        assertEquals(1, downloads.requestCount)
    }

    @Test
    fun `the judgments page index moves to the next page and stops after the last one`() {
        logIn()
        api.createProceeding(token, ProceedingDto(courtCaseNumber = "640/15320/25")).blockingFirst()
        val model = JudgmentsViewModel()
        model.loadJudgmentsPage("")
        waitUntil { model.judgmentsPageLiveData.value != null }
        assertEquals(0 to 2, model.judgmentsPageLiveData.value!!.let { it.pageIndex to it.items.size })

        model.judgmentsPageLiveData.value = Page<JudgmentDto>(0, 10, 3, 25, emptyList())
        model.loadJudgmentsPage("")
        waitUntil { model.judgmentsPageLiveData.value!!.pageIndex == 1 }

        val last = Page<JudgmentDto>(1, 10, 2, 12, emptyList())
        model.judgmentsPageLiveData.value = last
        model.loadJudgmentsPage("")
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(last, model.judgmentsPageLiveData.value)
    }
}
