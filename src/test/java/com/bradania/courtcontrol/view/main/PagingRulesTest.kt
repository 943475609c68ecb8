/*
 * Exercises view-model rules without screens. Proceedings paging and search resets run against the
 * server, and their LiveData is read after each request. ProceedingDto equality and dateToUTC are
 * checked directly. The done helper makes each request synchronous by waiting for the loading flag
 * to return to false.
 */
package com.bradania.courtcontrol.view.main

import com.bradania.courtcontrol.AppTest
import com.bradania.courtcontrol.api.dtos.FairDto
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.view.base.BaseViewModel
import com.bradania.courtcontrol.view.main.assignments.edit.AssignmentEditViewModel
import com.bradania.courtcontrol.view.main.assignments.search.AssignmentsSearchViewModel
import com.bradania.courtcontrol.view.main.proceedings.list.ProceedingsViewModel
import com.bradania.courtcontrol.view.main.proceedings.search.ProceedingsSearchViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class PagingRulesTest : AppTest() {

    /** Runs a request of the view model and waits until it has finished. */
    private fun <V : BaseViewModel> V.done(request: V.() -> Unit) {
        // Clearing the flag first means a false left by an earlier request cannot end the wait
        // before this request has run.
        loadingEvent.value = null
        request()
        waitUntil { loadingEvent.value == false }
    }

    @Test
    fun `proceedings load the page after the last non-empty one and wait at the end`() {
        logIn()
        (1..20).forEach { addProceeding("300/$it/26") }
        val vm = ProceedingsViewModel()
        fun loaded() = vm.proceedingsLiveEvent.value!!.map { it.courtCaseNumber }
        vm.done { loadNextProceedingPage() }
        // The first call brings ten of the twenty, which is the page size the later steps rely on.
        assertEquals(10, loaded().size)
        vm.done { loadNextProceedingPage() }
        // The third call finds an empty page and must leave the list at twenty.
        vm.done { loadNextProceedingPage() }
        assertEquals((1..20).map { "300/$it/26" }, loaded())
        addProceeding("300/21/26")
        // The 21st case is found by the next call, so after an empty page the model asks for that
        // same page again rather than moving past it. Trace: two pages give twenty, the third is
        // empty, and asking for the third again gives the 21st.
        vm.done { loadNextProceedingPage() }
        assertEquals((1..21).map { "300/$it/26" }, loaded())
    }

    @Test
    fun `a new search starts again from the first page`() {
        logIn()
        val proceedings = ProceedingsSearchViewModel()
        proceedings.done { search("відповідач") }
        proceedings.done { loadNextPage() }
        assertEquals(4, proceedings.proceedingsLiveEvent.value!!.size)
        // A new query replaces the four accumulated results with its single match instead of
        // appending to them.
        proceedings.done { search("Ткаченко") }
        assertEquals(listOf("344/876/26"), proceedings.proceedingsLiveEvent.value!!.map { it.courtCaseNumber })

        val hearings = AssignmentsSearchViewModel()
        hearings.done { searchAssignments("Відповідач") }
        hearings.done { loadMore() }
        assertEquals(8, hearings.assignmentsLiveData.value!!.size)
        // The same rule holds for hearings: eight after loading more, then only the two hearings
        // of one case.
        hearings.done { searchAssignments("Бондар") }
        assertEquals(listOf("205/3390/26", "205/3390/26"), hearings.assignmentsLiveData.value!!.map { it.courtCaseNumber })
    }

    @Test
    fun `proceedings are the same one when the id or the case number matches`() {
        val p = ProceedingDto("1", "123/4567/25", "note", judgmentNewCount = 2)
        val fair = FairDto("court", "123/4567/25", "2/123/1/25", Date(0), "judge", "judges", "parties", Date(0), "stage", "", "", "civil", "claim")
        // info, judgmentNewCount and fair take no part in equality or in the hash.
        assertEquals(p, p.copy(info = "other", judgmentNewCount = 0, fair = fair))
        assertEquals(p.hashCode(), p.copy(fair = fair).hashCode())
        assertEquals(p, p.copy(id = "2"))
        // One matching field is enough: the same id with another case number, or the same case
        // number with another id.
        assertEquals(p, p.copy(courtCaseNumber = "910/2231/26"))
        assertNotEquals(p, p.copy(id = "2", courtCaseNumber = "910/2231/26"))
        // The hash stays the same when only the id changes, so it follows the case number and not
        // the id.
        assertEquals(p.hashCode(), p.copy(id = "2", judgmentNewCount = 0).hashCode())
        assertNotEquals(p, null)
        assertNotEquals(p, "123/4567/25")
    }

    @Test
    fun `dateToUTC keeps the instant in any zone, to the second`() {
        val zone = TimeZone.getDefault()
        // The default zone is process-wide, so restoring it in finally keeps a failed assertion
        // from leaking the zone into other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Kiev"))
        try {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
            val vm = AssignmentEditViewModel()
            // 14:30:45.678 comes back as 14:30:45.000. The milliseconds are dropped and, formatted
            // in the same zone, the wall time is unchanged.
            assertEquals("2027-01-19 14:30:45.000", format.format(vm.dateToUTC(format.parse("2027-01-19 14:30:45.678")!!)))
            // In summer this zone is three hours ahead, so 00:30 local is 21:30 UTC of the
            // previous day. Getting 00:30 back shows the day is not shifted.
            assertEquals("2027-07-19 00:30:00.000", format.format(vm.dateToUTC(format.parse("2027-07-19 00:30:00.000")!!)))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
