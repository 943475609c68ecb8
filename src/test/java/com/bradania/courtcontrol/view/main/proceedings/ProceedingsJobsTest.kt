package com.bradania.courtcontrol.view.main.proceedings

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bradania.courtcontrol.AppTest
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.RetrofitProvider
import com.bradania.courtcontrol.api.dtos.ClientDto
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.api.dtos.ProjectDto
import com.bradania.courtcontrol.services.AuthService
import com.bradania.courtcontrol.view.main.MainActivity
import com.bradania.courtcontrol.view.main.assignments.list.AssignmentsFragment
import com.bradania.courtcontrol.view.main.judgments.list.JudgmentsFragment
import com.bradania.courtcontrol.view.main.proceedings.details.ProceedingDetailsFragment
import com.bradania.courtcontrol.view.main.proceedings.edit.ProceedingEditFragment
import com.bradania.courtcontrol.view.main.proceedings.list.ProceedingsFragment
import com.bradania.courtcontrol.view.main.proceedings.overview.ProceedingOverviewFragment
import com.bradania.courtcontrol.view.main.proceedings.search.ProceedingsSearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Runs the main looper with the clock moving (frames, delayed posts) until [done] holds. */
internal fun settle(timeoutMs: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

internal val MainActivity.screen: Fragment?
    get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment

internal inline fun <reified F : Fragment> MainActivity.await(): F {
    settle { (screen as? F)?.isResumed == true }
    return screen as F
}

/** A click after the app's 500 ms click debounce has passed. */
internal fun View.tap() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    assertTrue(performClick())
}

/** Lays the list out tall enough to bind every row. */
internal fun RecyclerView.laidOut(): RecyclerView {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return this
}

internal fun RecyclerView.row(i: Int): View = laidOut().findViewHolderForAdapterPosition(i)!!.itemView

internal fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

internal fun Fragment.list(id: Int = R.id.recycler_view): RecyclerView = requireView().findViewById(id)

internal fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

/** The backend through the app's own API client, for setting up and checking data. */
internal val api get() = RetrofitProvider.getCourtControlApi()
internal val token get() = GlobalContext.get().koin.get<AuthService>().getBearerToken()

internal fun addProceeding(number: String, info: String? = null, clientId: String? = null, projectId: String? = null) =
    api.createProceeding(token, ProceedingDto(courtCaseNumber = number, info = info, clientId = clientId, projectId = projectId)).blockingFirst()

class ProceedingsJobsTest : AppTest() {

    private fun addClientAndProject(): Pair<ClientDto, ProjectDto> {
        api.createClient(token, ClientDto(name = "Acme")).blockingAwait()
        return api.getClients(token).blockingFirst().first() to api.createProject(token, ProjectDto(name = "Big")).blockingFirst()
    }

    private fun billingFlowStarted(activity: MainActivity) =
        shadowOf(activity).nextStartedActivity?.component?.className == "com.android.billingclient.api.ProxyBillingActivity"

    @Test
    fun `proceedings list shows the empty view, pages by ten and from ten offers premium`() {
        logIn()
        var main = launch<MainActivity>()
        var screen = main.await<ProceedingsFragment>()
        settle { screen.requireView().findViewById<View>(R.id.view_if_empty).isShown }
        assertFalse(screen.requireView().findViewById<View>(R.id.lt_limit).isShown)

        (1..12).forEach { addProceeding("100/$it/26") }
        main = launch()
        screen = main.await()
        val list = screen.list()
        settle { list.adapter!!.itemCount == 10 }
        list.laidOut()
        settle { list.adapter!!.itemCount == 12 }
        assertEquals("100/12/26", list.row(11).findViewById<TextView>(R.id.tv_court_case_number).text.toString())
        assertFalse(screen.requireView().findViewById<View>(R.id.view_if_empty).isShown)
        val banner = screen.requireView().findViewById<View>(R.id.lt_limit)
        settle { banner.isShown }
        screen.requireView().findViewById<View>(R.id.btn_buy).tap()
        settle { billingFlowStarted(main) }
    }

    @Test
    fun `adding a proceeding saves it with note, client and project, and from ten the dialog offers the subscription`() {
        logIn()
        val (client, project) = addClientAndProject()
        val main = launch<MainActivity>()
        main.await<ProceedingsFragment>()
        main.findViewById<View>(R.id.btn_add).tap()
        val edit = main.await<ProceedingEditFragment>()
        val clients = edit.requireView().findViewById<Spinner>(R.id.spinner_client)
        val projects = edit.requireView().findViewById<Spinner>(R.id.spinner_project)
        settle { clients.adapter.count == 2 && projects.adapter.count == 2 }
        edit.requireView().findViewById<EditText>(R.id.ed_court_case_number).setText("123/4567/25")
        edit.requireView().findViewById<EditText>(R.id.ed_proceeding_info).setText("Claim for damages")
        clients.setSelection(1)
        projects.setSelection(1)
        main.findViewById<View>(R.id.btn_apply).tap()

        val list = main.await<ProceedingsFragment>().list()
        settle { list.adapter!!.itemCount == 1 }
        val saved = api.loadProceedings(token).blockingFirst().single()
        assertEquals(listOf("123/4567/25", "Claim for damages", client.id, project.id),
            listOf(saved.courtCaseNumber, saved.info, saved.clientId, saved.projectId))

        (2..10).forEach { addProceeding("200/$it/26") }
        main.findViewById<View>(R.id.btn_add).tap()
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { billingFlowStarted(main) }
        assertTrue(main.screen is ProceedingsFragment)
    }

    @Test
    fun `proceeding overview shows details, judgments and hearings, edits and removes it`() {
        logIn()
        val (client, project) = addClientAndProject()
        val proceeding = addProceeding("123/4567/25", "Claim for damages", client.id, project.id)
        val main = launch<MainActivity>()
        val rows = main.await<ProceedingsFragment>().list()
        settle { rows.adapter!!.itemCount == 1 }
        rows.row(0).tap()

        val overview = main.await<ProceedingOverviewFragment>()
        settle { overview.childFragmentManager.fragments.any { it is ProceedingDetailsFragment && it.isResumed } }
        val details = overview.childFragmentManager.fragments.first { it is ProceedingDetailsFragment }
        settle { details.text(R.id.tv_court_case_number) == "123/4567/25" && details.list(R.id.rv_fairs).adapter!!.itemCount == 2 }
        assertEquals("Claim for damages", details.text(R.id.tv_proceeding_info))
        assertEquals(listOf("Acme", "Big"), listOf(details.text(R.id.chip_client), details.text(R.id.chip_project)))
        assertTrue(details.text(R.id.tv_future_assignment) != main.getString(R.string.future_assignment_not_assigned))
        details.requireView().findViewById<View>(R.id.tv_court_case_number).tap()
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123/4567/25", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(2, api.loadJudgmentsUnreadCount(token).blockingFirst())
        details.requireView().findViewById<View>(R.id.btn_mark_as_read).tap()
        settle { api.loadJudgmentsUnreadCount(token).blockingFirst() == 0 }

        val judgments = overview.childFragmentManager.fragments.first { it is JudgmentsFragment }
        settle { judgments.list().adapter!!.itemCount == 2 }
        overview.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        settle { overview.childFragmentManager.fragments.any { it is AssignmentsFragment && it.view != null } }
        val hearings = overview.childFragmentManager.fragments.first { it is AssignmentsFragment }
        settle { hearings.list().adapter!!.itemCount == 3 }

        main.findViewById<View>(R.id.btn_edit).tap()
        val edit = main.await<ProceedingEditFragment>()
        val info = edit.requireView().findViewById<EditText>(R.id.ed_proceeding_info)
        settle { info.text.toString() == "Claim for damages" }
        info.setText("Appeal filed")
        main.findViewById<View>(R.id.btn_apply).tap()
        main.await<ProceedingOverviewFragment>()
        assertEquals("Appeal filed", api.loadProceeding(token, proceeding.id).blockingFirst().info)

        main.findViewById<View>(R.id.btn_remove).tap()
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val listScreen = main.await<ProceedingsFragment>()
        settle { listScreen.list().adapter!!.itemCount == 0 && listScreen.requireView().findViewById<View>(R.id.view_if_empty).isShown }
        assertTrue(api.loadProceedings(token).blockingFirst().isEmpty())
    }

    @Test
    fun `searching by participant lists every match highlighted and a tap offers to add it prefilled`() {
        logIn()
        val main = launch<MainActivity>()
        main.await<ProceedingsFragment>()
        main.findViewById<View>(R.id.btn_search).tap()
        val search = main.await<ProceedingsSearchFragment>()
        search.requireView().findViewById<EditText>(R.id.et_participants).setText("відповідач")
        search.requireView().findViewById<View>(R.id.btn_search).tap()
        val results = search.list(R.id.rv_proceedings)
        settle { results.adapter!!.itemCount == 4 }
        assertTrue(search.text(R.id.lbl_results).endsWith(": 4"))

        val row = results.row(1)
        val participants = row.findViewById<TextView>(R.id.tv_fair_participants).text as Spanned
        val span = participants.getSpans(0, participants.length, BackgroundColorSpan::class.java).single()
        assertEquals("Відповідач", participants.substring(participants.getSpanStart(span), participants.getSpanEnd(span)))
        val number = row.findViewById<TextView>(R.id.tv_court_case_number).text.toString()
        row.tap()
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val edit = main.await<ProceedingEditFragment>()
        assertEquals(number, edit.text(R.id.ed_court_case_number))
    }
}
