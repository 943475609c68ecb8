/*
 * Fetches the user's assignments from the app repository and tries to add each one to the calendar
 * through CalendarSyncService. It then publishes how many events were added and stores the current
 * time in LocalDb as the last calendar sync.
 */
package com.bradania.courtcontrol.view.main.userProfile

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.bradania.courtcontrol.api.dtos.AssignmentDto
import com.bradania.courtcontrol.services.CalendarSyncService
import com.bradania.courtcontrol.util.pref.LocalDb
import com.bradania.courtcontrol.view.base.BaseViewModel
import java.util.Calendar
import org.koin.core.inject

class UserProfileViewModel : BaseViewModel() {

    private val mCalendarSyncService: CalendarSyncService by inject()
    private val mLocalDb: LocalDb by inject()

    val addedEventsCountLiveData = MutableLiveData<Int>()

    fun syncCalendar(activity: Activity) {
        mAppRepository.getAssignments().fetchData(
            success = { handleAssignments(activity, it) }
        )
    }

    private fun handleAssignments(activity: Activity, assignments: List<AssignmentDto>) {
        // Counts only the assignments for which addAssignmentEvent returns true. For example,
        // three assignments where one returns false give 2, and an empty list gives 0.
        val addedEventsCount = assignments.fold(0) { count, assignment ->
            val isAdded = mCalendarSyncService.addAssignmentEvent(activity, assignment)
            if (isAdded) count + 1 else count
        }
        addedEventsCountLiveData.postValue(addedEventsCount)
        val now = Calendar.getInstance()
        mLocalDb.lastCalendarSyncDate = now.timeInMillis
    }

}
