/*
 * Follows the proceedings tab from the list to the overview. It covers paging and the premium
 * banner, the add form with client and project spinners, and the subscription offer from ten
 * proceedings. It also covers the overview's details, judgments and hearings pages with edit and
 * remove, the row chips, and the participant search with highlighting. Data is created through the
 * api with the logged-in token, and screens are awaited after each navigation.
 */
package com.bradania.courtcontrol.view.main.proceedings

import android.content.ClipboardManager
import android.content.Context
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bradania.courtcontrol.AppTest
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.ClientDto
import com.bradania.courtcontrol.api.dtos.ProjectDto
import com.bradania.courtcontrol.view.main.MainActivity
import com.bradania.courtcontrol.view.main.assignments.list.AssignmentsFragment
import com.bradania.courtcontrol.view.main.clients.overview.ClientOverviewFragment
import com.bradania.courtcontrol.view.main.judgments.list.JudgmentsFragment
import com.bradania.courtcontrol.view.main.proceedings.details.ProceedingDetailsFragment
import com.bradania.courtcontrol.view.main.proceedings.edit.ProceedingEditFragment
import com.bradania.courtcontrol.view.main.proceedings.list.ProceedingItemView
import com.bradania.courtcontrol.view.main.proceedings.list.ProceedingsFragment
import com.bradania.courtcontrol.view.main.proceedings.overview.ProceedingOverviewFragment
import com.bradania.courtcontrol.view.main.proceedings.search.ProceedingsSearchFragment
import com.bradania.courtcontrol.view.main.projects.details.ProjectDetailsFragment
import com.bradania.courtcontrol.view.main.projects.overview.ProjectOverviewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ProceedingsJobsTest : AppTest() {

    private fun addClientAndProject(): Pair<ClientDto, ProjectDto> {
        // createClient only completes, so the client is read back from the list, while
        // createProject returns the project.
        api.createClient(token, ClientDto(name = "Acme")).blockingAwait()
        return api.getClients(token).blockingFirst().first() to api.createProject(token, ProjectDto(name = "Big")).blockingFirst()
    }

    /**
     * nextStartedActivity takes the intent off Robolectric's queue, so each check sees only
     * activities started since the last one.
     */
    private fun billingFlowStarted(activity: MainActivity) =
        shadowOf(activity).nextStartedActivity?.component?.className == "com.android.billingclient.api.ProxyBillingActivity"

    @Test
    fun `proceedings list shows the empty view, pages by ten and from ten offers premium`() {
        logIn()
        var main = launch<MainActivity>()
        var screen = main.await<ProceedingsFragment>()
        // A new account has no proceedings, so the empty view shows and the limit banner does not.
        waitUntil { screen.find<View>(R.id.view_if_empty).isShown }
        assertFalse(screen.find<View>(R.id.lt_limit).isShown)

        (1..12).forEach { addProceeding("100/$it/26") }
        // Relaunching makes the list load the twelve new proceedings.
        main = launch()
        screen = main.await()
        val list = screen.list()
        waitUntil { list.adapter!!.itemCount >= 10 }
        // Laying out binds rows near the end, which asks for the next page and brings the count
        // from ten to twelve.
        list.laidOut()
        waitUntil { list.adapter!!.itemCount == 12 }
        assertEquals("100/12/26", list.row(11).text(R.id.tv_court_case_number))
        assertFalse(screen.find<View>(R.id.view_if_empty).isShown)
        val banner = screen.find<View>(R.id.lt_limit)
        // With twelve proceedings, more than ten, the premium banner is expected and its buy
        // button starts billing.
        waitUntil { banner.isShown }
        screen.tap(R.id.btn_buy)
        waitUntil { billingFlowStarted(main) }
    }

    @Test
    fun `adding a proceeding saves it with note, client and project, and from ten the dialog offers the subscription`() {
        logIn()
        val (client, project) = addClientAndProject()
        val main = launch<MainActivity>()
        main.await<ProceedingsFragment>()
        main.tap(R.id.btn_add)
        val edit = main.await<ProceedingEditFragment>()
        val clients = edit.find<Spinner>(R.id.spinner_client)
        val projects = edit.find<Spinner>(R.id.spinner_project)
        // Each spinner holds two entries once the one client and the one project have loaded.
        waitUntil { clients.adapter.count == 2 && projects.adapter.count == 2 }
        // The empty form is sent and refused. The server's error text is shown and the form stays
        // open.
        main.tap(R.id.btn_apply)
        waitUntil { snackbarText(main) == "HTTP 400 Bad Request" }
        assertTrue(main.screen is ProceedingEditFragment)
        edit.type(R.id.ed_court_case_number, "123/4567/25")
        edit.type(R.id.ed_proceeding_info, "Claim for damages")
        clients.setSelection(1)
        projects.setSelection(1)
        // Index 1 picks the created client and project, whose ids are checked on the saved
        // proceeding.
        main.tap(R.id.btn_apply)

        val list = main.await<ProceedingsFragment>().list()
        waitUntil { list.adapter!!.itemCount == 1 }
        val saved = api.loadProceedings(token).blockingFirst().single()
        assertEquals(listOf("123/4567/25", "Claim for damages", client.id, project.id),
            listOf(saved.courtCaseNumber, saved.info, saved.clientId, saved.projectId))

        (2..10).forEach { addProceeding("200/$it/26") }
        // Nine more make ten. The next add asks for confirmation and, once confirmed, starts
        // billing instead of opening the form.
        main.tap(R.id.btn_add)
        confirm()
        waitUntil { billingFlowStarted(main) }
        assertTrue(main.screen is ProceedingsFragment)
    }

    @Test
    fun `proceeding overview shows details, judgments and hearings, edits and removes it`() {
        logIn()
        val (client, project) = addClientAndProject()
        val proceeding = addProceeding("123/4567/25", "Claim for damages", client.id, project.id)
        val main = launch<MainActivity>()
        val rows = main.await<ProceedingsFragment>().list()
        waitUntil { rows.adapter!!.itemCount == 1 }
        rows.row(0).tap()

        val overview = main.await<ProceedingOverviewFragment>()
        // The details page is a child fragment of the pager and is used only once resumed, so its
        // views exist.
        waitUntil { overview.childFragmentManager.fragments.any { it is ProceedingDetailsFragment && it.isResumed } }
        val details = overview.childFragmentManager.fragments.first { it is ProceedingDetailsFragment }
        waitUntil { details.text(R.id.tv_court_case_number) == "123/4567/25" && details.list(R.id.rv_fairs).adapter!!.itemCount == 2 }
        assertEquals("Claim for damages", details.text(R.id.tv_proceeding_info))
        assertEquals(listOf("Acme", "Big"), listOf(details.text(R.id.chip_client), details.text(R.id.chip_project)))
        assertTrue(details.text(R.id.tv_future_assignment).startsWith(main.getString(R.string.future_assignment) + " 16.02.2027 "))
        details.tap(R.id.tv_court_case_number)
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123/4567/25", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // There are two unread judgments before the mark-as-read button clears them on the server.
        assertEquals(2, api.loadJudgmentsUnreadCount(token).blockingFirst())
        details.tap(R.id.btn_mark_as_read)
        waitUntil { api.loadJudgmentsUnreadCount(token).blockingFirst() == 0 }

        val judgments = overview.childFragmentManager.fragments.first { it is JudgmentsFragment }
        waitUntil { judgments.list().adapter!!.itemCount == 2 }
        // Page 2 of the pager holds the hearings list, which the test waits for after switching to
        // it.
        overview.find<ViewPager>(R.id.view_pager).currentItem = 2
        waitUntil { overview.childFragmentManager.fragments.any { it is AssignmentsFragment && it.view != null } }
        val hearings = overview.childFragmentManager.fragments.first { it is AssignmentsFragment }
        waitUntil { hearings.list().adapter!!.itemCount == 3 }

        main.tap(R.id.btn_edit)
        val edit = main.await<ProceedingEditFragment>()
        val info = edit.find<EditText>(R.id.ed_proceeding_info)
        waitUntil { info.text.toString() == "Claim for damages" }
        // The case number is changed so the list row can show later that the edit took effect.
        edit.type(R.id.ed_court_case_number, "123/4567/25-а")
        info.setText("Appeal filed")
        main.tap(R.id.btn_apply)
        val back = main.await<ProceedingOverviewFragment>()
        assertEquals("Appeal filed", api.loadProceeding(token, proceeding.id).blockingFirst().info)
        back.find<ViewPager>(R.id.view_pager).currentItem = 0
        waitUntil { back.childFragmentManager.fragments.any { it is ProceedingDetailsFragment && it.isResumed } }
        // A second mark-as-read after the edit. The sleep and idle let its request finish before
        // going back.
        back.childFragmentManager.fragments.first { it is ProceedingDetailsFragment && it.isResumed }.tap(R.id.btn_mark_as_read)
        Thread.sleep(500)
        idle()
        main.tap(R.id.btn_back)
        val edited = main.await<ProceedingsFragment>().list()
        waitUntil { edited.adapter!!.itemCount == 1 && edited.row(0).text(R.id.tv_court_case_number) == "123/4567/25-а" }

        edited.row(0).tap()
        val reopened = main.await<ProceedingOverviewFragment>()
        // After the rename, the overview is expected to show that no hearing is assigned.
        waitUntil { reopened.childFragmentManager.fragments.firstOrNull { it is ProceedingDetailsFragment }?.view
            ?.text(R.id.tv_future_assignment) == main.getString(R.string.future_assignment_not_assigned) }
        main.tap(R.id.btn_remove)
        // Remove asks to confirm. Afterwards both the list and the server are empty.
        confirm()
        val listScreen = main.await<ProceedingsFragment>()
        waitUntil { listScreen.list().adapter!!.itemCount == 0 && listScreen.find<View>(R.id.view_if_empty).isShown }
        assertTrue(api.loadProceedings(token).blockingFirst().isEmpty())
    }

    @Test
    fun `a row's client chip opens that client's overview and its project chip that project's`() {
        logIn()
        val (client, project) = addClientAndProject()
        addProceeding("123/4567/25", clientId = client.id, projectId = project.id)
        val main = launch<MainActivity>()
        val rows = main.await<ProceedingsFragment>().list()
        waitUntil { rows.adapter!!.itemCount == 1 }
        // A tap on the client chip opens that client's overview rather than the proceeding.
        rows.row(0).tap(R.id.chip_client)
        val clientOverview = main.await<ClientOverviewFragment>()
        waitUntil { clientOverview.find<View>(R.id.client_name).text(R.id.tv_item) == "Acme" }

        main.tap(R.id.btn_back)
        val list = main.await<ProceedingsFragment>().list()
        waitUntil { list.adapter!!.itemCount == 1 }
        list.row(0).tap(R.id.chip_project)
        val projectOverview = main.await<ProjectOverviewFragment>()
        waitUntil { projectOverview.childFragmentManager.fragments.firstOrNull { it is ProjectDetailsFragment }?.view
            ?.text(R.id.tv_project_name) == "Big" }

        val recycled = ProceedingItemView(ContextThemeWrapper(app, R.style.AppTheme))
        val withFair = api.loadProceedings(token).blockingFirst().single()
        recycled.setData(withFair)
        // A reused item view is set with a fair and then without one, and it must hide the
        // participants line again.
        recycled.setData(withFair.copy(fair = null))
        assertEquals(View.GONE, recycled.find<View>(R.id.tv_fair_participants).visibility)
    }

    @Test
    fun `searching by participant lists every match highlighted and a tap offers to add it prefilled`() {
        logIn()
        val main = launch<MainActivity>()
        main.await<ProceedingsFragment>()
        main.tap(R.id.btn_search)
        val search = main.await<ProceedingsSearchFragment>()
        search.type(R.id.et_participants, "відповідач")
        search.tap(R.id.btn_search)
        val results = search.list(R.id.rv_proceedings)
        waitUntil { results.adapter!!.itemCount == 4 }
        // The results label ends with the count of matches.
        assertTrue(search.text(R.id.lbl_results).endsWith(": 4"))

        val row = results.row(1)
        val participants = row.findViewById<TextView>(R.id.tv_fair_participants).text as Spanned
        val span = participants.getSpans(0, participants.length, BackgroundColorSpan::class.java).single()
        // The query is lower case but the highlighted text keeps its capital, so matching ignores
        // case and the single span covers exactly the match.
        assertEquals("Відповідач", participants.substring(participants.getSpanStart(span), participants.getSpanEnd(span)))
        val number = row.text(R.id.tv_court_case_number)
        row.tap()
        // Tapping a result asks to add it, and confirming opens the form with its case number
        // filled in.
        confirm()
        val edit = main.await<ProceedingEditFragment>()
        assertEquals(number, edit.text(R.id.ed_court_case_number))
    }
}
