/*
 * Runs the hearings screens of MainActivity against the server. It covers opening the tab,
 * expanding and reading a row, the details screen with its map and proceeding buttons, adding and
 * editing a hearing, and the debounced search. Each screen is reached by a tap or by navigation
 * and awaited before use. Results are checked both on screen and through the api with the token
 * from logIn.
 */
package com.bradania.courtcontrol.view.main.assignments

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Spinner
import androidx.appcompat.widget.SearchView
import androidx.navigation.Navigation
import com.bradania.courtcontrol.AppTest
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.AssignmentDto
import com.bradania.courtcontrol.api.dtos.ClientDto
import com.bradania.courtcontrol.view.main.MainActivity
import com.bradania.courtcontrol.view.main.assignments.details.AssignmentDetailsFragment
import com.bradania.courtcontrol.view.main.assignments.edit.AssignmentEditFragment
import com.bradania.courtcontrol.view.main.assignments.list.AssignmentView
import com.bradania.courtcontrol.view.main.assignments.list.AssignmentsFragment
import com.bradania.courtcontrol.view.main.assignments.search.AssignmentsSearchFragment
import com.bradania.courtcontrol.view.main.proceedings.edit.ProceedingEditFragment
import com.bradania.courtcontrol.view.main.proceedings.list.ProceedingsFragment
import com.bradania.courtcontrol.view.main.proceedings.overview.ProceedingOverviewFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class AssignmentsJobsTest : AppTest() {

    /**
     * The app opens on proceedings. The tab is switched only once that screen is up, and the
     * hearings screen is awaited before returning.
     */
    private fun openHearings(): MainActivity {
        val main = launch<MainActivity>()
        main.await<ProceedingsFragment>()
        main.find<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.page_assignments
        main.await<AssignmentsFragment>()
        return main
    }

    @Test
    fun `hearings list expands a row on its date, a tap marks it read and opens its details`() {
        logIn()
        api.createClient(token, ClientDto(name = "Acme")).blockingAwait()
        // createClient only completes, so the client is read back from the server. Its id links
        // the new proceeding, which is why the details show the client chip.
        addProceeding("910/2231/26", clientId = api.getClients(token).blockingFirst().single().id)
        val main = openHearings()
        val list = main.await<AssignmentsFragment>().list()
        // Two hearings are expected for this case.
        waitUntil { list.adapter!!.itemCount == 2 }
        val row = list.row(0)
        row.tap(R.id.tv_date)
        assertTrue(row.find<View>(R.id.lt_expand).visibility == View.VISIBLE)
        // The new mark is visible before the tap, so the read state checked later comes from
        // opening the row.
        assertTrue(row.find<View>(R.id.iv_new).visibility == View.VISIBLE)
        row.tap()

        val details = main.await<AssignmentDetailsFragment>()
        waitUntil { details.text(R.id.tv_court_case_number) == "910/2231/26" }
        // Opening the details marks this hearing read, leaving one unread of the two.
        waitUntil { api.loadAssignmentsUnreadCount(token).blockingFirst() == 1 }
        assertEquals("10:00", details.text(R.id.tv_time))
        // The court name and the hall are joined by a CRLF in a single field.
        assertEquals("Господарський суд Приозерної області\r\nЗала 205", details.text(R.id.tv_court_name))
        assertEquals("Остапенко Віталій Миколайович", details.text(R.id.tv_judges))
        assertEquals("Позивач: ТОВ «Агроцентр-Південь», Відповідач: ФОП Савчук Ірина Олегівна", details.text(R.id.tv_case_involved))
        assertEquals("Підготовче засідання", details.text(R.id.tv_case_description))
        assertEquals("Acme", details.text(R.id.chip_client))
        // The save button stays hidden here. In the search test it is shown for a case that was
        // never added.
        assertTrue(details.find<View>(R.id.btn_save_proceeding).visibility != View.VISIBLE)

        details.tap(R.id.btn_court_navigation)
        // The map button's intent carries a geo URI that contains the court name.
        val maps = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, maps.action)
        assertEquals("geo", maps.data!!.scheme)
        assertTrue(maps.data.toString().contains("Господарський суд Приозерної області"))
        details.tap(R.id.btn_open_proceeding)
        main.await<ProceedingOverviewFragment>()

        // One view is fed an item with null fields and then a full one. The fields hidden for the
        // first item must be shown again, as a reused list row would need.
        val recycled = AssignmentView(ContextThemeWrapper(app, R.style.AppTheme))
        val bare = AssignmentDto("h", Date(), emptyList(), "1/1/26", null, null, emptyList(), null, true, null, null, null)
        recycled.updateUi(bare)
        recycled.updateUi(bare.copy(courtRoom = "5", caseInvolved = listOf("Party"), caseDescription = "Claim"))
        assertTrue(listOf(R.id.tv_court_room, R.id.tv_case_involved, R.id.tv_case_description).all { recycled.find<View>(it).visibility == View.VISIBLE })
    }

    @Test
    fun `adding a hearing saves the chosen proceeding, date, time and note, in UTC from any zone, and edit mode shows them`() {
        val zone = TimeZone.getDefault()
        // The zone is set for the whole process, so it is restored in finally even when addHearing
        // fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Kiev"))
        try {
            addHearing()
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    private fun addHearing() {
        logIn()
        addProceeding("344/876/26")
        val main = openHearings()
        main.tap(R.id.btn_add)
        val edit = main.await<AssignmentEditFragment>()
        val spinner = edit.find<Spinner>(R.id.spinner_proceeding)
        // The spinner fills asynchronously, so the test waits for both entries before selecting
        // index 1.
        waitUntil { spinner.adapter.count == 2 }
        spinner.setSelection(1)
        // DatePicker months start at 0, so 5 is the sixth month, as the saved date checked below
        // shows.
        edit.tap(R.id.tv_date)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2027, 5, 15) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        edit.tap(R.id.tv_time)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(14, 30) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("14:30", edit.text(R.id.tv_time))
        // The trailing space is expected to be trimmed. The saved hearing is then found by the
        // text without it, stored as caseDescription.
        edit.type(R.id.ed_assignment_note, "Bring the contract ")
        main.tap(R.id.btn_apply)

        main.await<AssignmentsFragment>()
        val saved = api.loadAssignments(token).blockingFirst().single { it.caseDescription == "Bring the contract" }
        assertEquals("344/876/26", saved.courtCaseNumber)
        assertEquals("2027-06-15 14:30", SimpleDateFormat("yyyy-MM-dd HH:mm").format(saved.date))
        // The raw JSON is fetched directly so the value sent over the wire is checked, not the
        // client's parsed Date.
        val raw = (URL(server.url + "api/assignments").openConnection() as HttpURLConnection)
            .apply { setRequestProperty("Authorization", token) }.inputStream.reader().readText()
        // In summer this zone is three hours ahead of UTC, so 14:30 local is stored as 11:30Z.
        assertTrue(raw.contains("\"date\":\"2027-06-15T11:30:00.000Z\""))

        // Reopening through getEditBundle with the saved id puts the form in edit mode. The test
        // waits for lt_card before reading the fields.
        Navigation.findNavController(main, R.id.nav_host_fragment).navigate(R.id.assignmentEditFragment, AssignmentEditFragment.getEditBundle(saved.id))
        val editing = main.await<AssignmentEditFragment>()
        waitUntil { editing.find<View>(R.id.lt_card).visibility == View.VISIBLE }
        // The date field uses a day, full month name and year pattern in the default locale and
        // zone.
        assertEquals(listOf(SimpleDateFormat("dd MMMM yyyy").format(saved.date), "14:30", "Bring the contract"),
            listOf(editing.text(R.id.tv_date), editing.text(R.id.tv_time), editing.text(R.id.ed_assignment_note)))
    }

    @Test
    fun `hearings search starts past three characters after a 300 ms pause and a result can be saved as a proceeding`() {
        logIn()
        val main = openHearings()
        main.tap(R.id.btn_search)
        val search = main.await<AssignmentsSearchFragment>()
        val searchView = main.find<SearchView>(R.id.search_view)
        assertTrue(searchView.isShown)
        val results = search.list()

        searchView.setQuery("Тка", false)
        // Three characters are below the threshold, so even after the pause no search runs.
        idle(400); Thread.sleep(300); idle()
        assertEquals(0, results.adapter!!.itemCount)
        searchView.setQuery("Ткач", false)
        // idle(250) advances the main looper clock by less than the 300 ms pause, so the
        // four-character query has not fired yet. The real sleep gives any early request time to
        // show up.
        idle(250); Thread.sleep(300); idle()
        assertEquals(0, results.adapter!!.itemCount)
        // Once the clock moves past the pause, the single match appears.
        waitUntil { results.adapter!!.itemCount == 1 }

        results.row(0).tap()
        val details = main.await<AssignmentDetailsFragment>()
        val save = details.find<View>(R.id.btn_save_proceeding)
        // The save button is shown for this result, and the test waits for it together with the
        // case number.
        waitUntil { details.text(R.id.tv_court_case_number) == "344/876/26" && save.visibility == View.VISIBLE }
        save.tap()
        // Saving opens the proceeding form with the case number filled in.
        assertEquals("344/876/26", main.await<ProceedingEditFragment>().text(R.id.ed_court_case_number))
    }
}
