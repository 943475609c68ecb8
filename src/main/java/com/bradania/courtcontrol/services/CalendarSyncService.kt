/*
 * Lists the device calendars and writes court assignment events into the calendar chosen in
 * LocalDb, through the CalendarContract content provider. getAvailableCalendars supplies the
 * id-to-label choices. addAssignmentEvent checks write permission, rejects duplicates via
 * isExistEvent, then inserts an event into the id in selectedCalendar.first. The insert and the
 * duplicate search share the same start time and DEFAULT_ASSIGNMENT_DURATION window.
 */
package com.bradania.courtcontrol.services

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.CalendarContract

import com.bradania.courtcontrol.api.dtos.AssignmentDto
import com.bradania.courtcontrol.util.pref.LocalDb

import java.util.Date
import java.util.TimeZone

import org.koin.core.KoinComponent
import org.koin.core.inject

class CalendarSyncService : KoinComponent {
    /**
     * Event length in milliseconds: 1000 * 60 * 30 = 1,800,000, i.e. 30 minutes.
     */
    private val DEFAULT_ASSIGNMENT_DURATION = 1000 * 60 * 30
    private val mLocalDb: LocalDb by inject()

    fun getAvailableCalendars(context: Context): Map<Long, String>? {
        // Without read permission the result is null rather than an empty map.
        if (!PermissionHelper.checkPermissionReadCalendar(context)) return null

        val calendarProjection = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT
        )

        val cr = context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            calendarProjection,
            null,
            null,
            null
        )!!

        val resultMap = mutableMapOf<Long, String>()

        // Column indexes follow calendarProjection order (0 id, 1 account name, 2 display name),
        // so a calendar "Work" on account "main" is labelled "Work (main)".
        while (cr.moveToNext()) {
            val id = cr.getLong(0)
            val name = cr.getString(2)
            val account = cr.getString(1)

            resultMap[id] = "$name ($account)"
        }
        cr.close()

        return resultMap
    }

    fun addAssignmentEvent(context: Context, assignment: AssignmentDto): Boolean {
        if (!PermissionHelper.checkPermissionWriteCalendar(context)) return false
        // A matching event, missing permission and no selected calendar all give the same false
        // result.
        if (isExistEvent(context, assignment)) return false

        val selectedCalendar = mLocalDb.selectedCalendar ?: return false

        val cr: ContentResolver = context.contentResolver
        val startTime: Long = assignment.date.time
        // A 10:00 start gives a 10:30 end.
        val endTime: Long = assignment.date.time + DEFAULT_ASSIGNMENT_DURATION
        val values = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, selectedCalendar.first)
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            put(CalendarContract.Events.DTSTART, startTime)
            put(CalendarContract.Events.DTEND, endTime)
            put(CalendarContract.Events.EVENT_LOCATION, assignment.courtName)
            put(
                CalendarContract.Events.TITLE,
                "${assignment.courtCaseNumber}. Засідання по справі"
            )
            // The case number line comes first, then each involved party, then each judge, joined
            // with CRLF.
            put(
                CalendarContract.Events.DESCRIPTION,
                "Справа №${assignment.courtCaseNumber}\r\n" +
                        assignment.caseInvolved.joinToString("\r\n") + "\r\n" +
                        assignment.judges.joinToString("\r\n")
            )
        }

        cr.insert(CalendarContract.Events.CONTENT_URI, values)
        return true
    }

    private fun isExistEvent(context: Context, assignment: AssignmentDto): Boolean {
        if (!PermissionHelper.checkPermissionWriteCalendar(context)) return false

        val cr: ContentResolver = context.contentResolver
        val selectedCalendar = mLocalDb.selectedCalendar ?: return false
        val calendarId = selectedCalendar.first ?: return false

        // The Instances URI takes begin and end millis as path segments, limiting results to
        // instances in that window.
        val builder: Uri.Builder = CalendarContract.Instances.CONTENT_URI.buildUpon()
        ContentUris.appendId(builder, assignment.date.time)
        ContentUris.appendId(builder, assignment.date.time + DEFAULT_ASSIGNMENT_DURATION)
        val cur = cr.query(
            builder.build(), arrayOf(
                CalendarContract.Instances.TITLE,
                CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END,
                CalendarContract.Instances.DESCRIPTION
            ),
            "${CalendarContract.Instances.CALENDAR_ID} = ?", arrayOf(calendarId.toString()), null
        )!!

        while (cur.moveToNext()) {
            // An event saved without a title has a null one, which matches no case number.
            val title: String = cur.getString(0) ?: ""
            val begin: Date = Date(cur.getLong(1))

            // Both the case number in the title and the exact start millis must match, so an event
            // moved by a minute is not treated as a duplicate.
            val isFound = title.contains(assignment.courtCaseNumber) and
                    (begin == assignment.date)

            // The cursor is closed before the early return, as it is after the loop.
            if (isFound) {
                cur.close()
                return true
            }
        }
        cur.close()

        return false
    }
}
