/*
 * Loads the proceedings list and one assignment's details into LiveData for an edit screen, holds
 * the chosen proceeding id and date, and sends a new AssignmentDto to the repository. Load errors
 * go to onErrorLiveData, while the outcome of creating an assignment goes only to the caller's
 * listener. createAssignment looks up the court case number in mProceedingsLiveData, so
 * loadProceedings must have delivered its list before that call, or the number is empty.
 */
package com.bradania.courtcontrol.view.main.assignments.edit

import androidx.lifecycle.MutableLiveData
import com.bradania.courtcontrol.api.dtos.AssignmentDto
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.view.base.BaseViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class AssignmentEditViewModel : BaseViewModel() {

    val mProceedingsLiveData = MutableLiveData<List<ProceedingDto>>()
    val mEditAssignmentLiveData = MutableLiveData<AssignmentDto>()
    /**
     * The starting value "" is not null, so createAssignment still runs when nothing was picked
     * and sends an empty court case number.
     */
    var mSelectedProceedingId = MutableLiveData<String>("")
    var mCalendar = MutableLiveData(Calendar.getInstance())

    fun setCalendarData(field: Int, value: Int) {
        // The Calendar is changed in place and the LiveData value is never reset, so observers of
        // mCalendar are not notified of the change.
        mCalendar.value?.set(field,value)
    }

    fun loadProceedings(){
        // postValue hands the list to the main thread later, so mProceedingsLiveData.value may
        // still be empty right after this call returns.
        mAppRepository.getProceedings().fetchData(
            { data -> mProceedingsLiveData.postValue(data) },
            { e -> onErrorLiveData.postValue(e.message) }
        )
    }

    fun loadAssignment(assignmentId: String){
        mAppRepository.getAssignmentDetails(assignmentId).fetchData(
            { data -> mEditAssignmentLiveData.postValue(data) },
            { e -> onErrorLiveData.postValue(e.message) }
        )
    }

    fun createAssignment(description: String, listener: (Boolean) -> Unit) {
        // If the selected id or the calendar is null, nothing is sent and the listener is never
        // called.
        mSelectedProceedingId.value?.let { caseId ->
            mCalendar.value?.time?.let { date ->
                val assignment = AssignmentDto(
                    "",
                    dateToUTC(date),
                    emptyList(),
                    getCourtCaseNumber(caseId),
                    "",
                    "",
                    emptyList(),
                    description,
                    false,
                    null,
                    null,
                    null
                )
                // The created assignment returned on success is ignored; the listener only learns
                // true or false.
                mAppRepository.createAssignment(assignment).fetchData(
                    { listener.invoke(true) },
                    {
                        listener(false)
                        it.printStackTrace()
                    }
                )
            }
        }
    }

    private fun getCourtCaseNumber(proceedingId: String): String {
        var result = ""
        // Scans the whole list, so with duplicate ids the last match wins; with no match or no
        // list yet the result is "".
        mProceedingsLiveData.value?.forEach { proceeding ->
            if (proceeding.id == proceedingId) {
                result = proceeding.courtCaseNumber
            }
        }
        return result
    }

    // Formats the date as UTC wall-clock time and parses it back in UTC
    fun dateToUTC(date: Date): Date {

        // Both steps use UTC, so the instant stays the same in any zone; only the milliseconds
        // are dropped, e.g. a local 10:00:05.250 in UTC+2 comes back as 08:00:05 UTC.
        val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.parse(dateFormat.format(date))!!
    }
}
