/*
 * Checks AuthService, ReviewService and CalendarSyncService inside the running app.
 * CalendarProviderStandIn is registered under the calendar authority and records every inserted
 * event and every cursor it hands out, so the calendar test can seed existing events and check
 * what the service queried. The other two tests watch started activities and bound services
 * through the application's shadow.
 */
package com.bradania.courtcontrol.services

import android.Manifest.permission.READ_CALENDAR
import android.Manifest.permission.WRITE_CALENDAR
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract
import com.bradania.courtcontrol.AppTest
import com.bradania.courtcontrol.api.dtos.AssignmentDto
import com.bradania.courtcontrol.api.dtos.LoggedAccountDto
import com.bradania.courtcontrol.util.pref.LocalDb
import com.bradania.courtcontrol.view.login.LoginActivity
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.util.Date

/** The host's calendar content provider: one calendar (id 1), events kept in memory, instances by time window. */
class CalendarProviderStandIn : ContentProvider() {
    val events = mutableListOf<ContentValues>()
    val cursors = mutableListOf<Cursor>()

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // The values are copied, so a caller that reuses its ContentValues cannot change a stored
        // event.
        events += ContentValues(values)
        // The returned id is the list size after the insert: with one seeded event, the first
        // insert answers with id 2.
        return ContentUris.withAppendedId(uri, events.size.toLong())
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        // Every cursor is kept, closed or not, so the calendar test can assert that the service
        // closed each one.
        val cursor = MatrixCursor(projection).also { cursors += it }
        when (uri.pathSegments[0]) {
            "calendars" -> cursor.addRow(projection!!.map {
                mapOf("_id" to 1L, "account_name" to "me@test.example", "calendar_displayName" to "Work",
                    "ownerAccount" to "me@test.example")[it]
            })
            "instances" -> {
                // Instance URIs end in begin and end milliseconds, so one ending in 1000/2000
                // gives begin 1000 and end 2000.
                val (begin, end) = uri.pathSegments.takeLast(2).map { it.toLong() }
                // An event matches when its calendar_id equals the first selection argument and it
                // overlaps the window: 1000 to 1060 matches a 1000 to 2000 window, but not a 1060
                // to 2000 one, since its end must come after begin.
                events.filter { it.getAsString("calendar_id") == args?.get(0) && it.getAsLong("dtstart") < end && it.getAsLong("dtend") > begin }
                    .forEach { e -> cursor.addRow(projection!!.map { e.get(mapOf("begin" to "dtstart", "end" to "dtend")[it] ?: it) }) }
            }
        }
        return cursor
    }
}

class ServicesTest : AppTest() {

    @Test
    fun `the bearer token comes from the stored account and only a 401 ends the session`() {
        val auth = inject<AuthService>()
        // With no stored account the token is an empty string, not a bare Bearer prefix.
        assertEquals("", auth.bearerToken)
        auth.setAccount(LoggedAccountDto("1", "a@test.example", null, null, "tok"))
        assertEquals("Bearer tok", auth.bearerToken)
        // A 500 and an IOException keep the account and open no screen; only the 401 below clears
        // it and starts login.
        auth.tryHandleError(HttpException(Response.error<Any>(500, "".toResponseBody())))
        auth.tryHandleError(IOException("offline"))
        assertNotNull(auth.getAccount())
        assertNull(shadowOf(app).nextStartedActivity)
        auth.tryHandleError(HttpException(Response.error<Any>(401, "".toResponseBody())))
        assertNull(auth.getAccount())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun `a review is asked for only every fifth session`() {
        val activity = launch<LoginActivity>()
        val db = inject<LocalDb>()
        val review = inject<ReviewService>()
        // A review request shows up as a started service with the in-app review bind action.
        fun asked() = shadowOf(app).allStartedServices.any { it.action == "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE" }
        for (session in 1..4) {
            db.sessionCount = session
            review.showReviewIfNeed(activity)
        }
        // The pause and idle give sessions one to four time to start a bind before asserting that
        // none did.
        Thread.sleep(500)
        idle()
        assertFalse(asked())
        db.sessionCount = 5
        review.showReviewIfNeed(activity)
        waitUntil { asked() }
    }

    @Test
    fun `a hearing already in the calendar is not added again, untitled events pass, and every calendar cursor is closed`() {
        val calendar = Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        shadowOf(app).grantPermissions(READ_CALENDAR, WRITE_CALENDAR)
        inject<LocalDb>().selectedCalendar = Pair(1L, "Work (me@test.example)")
        val sync = inject<CalendarSyncService>()
        val hearing = AssignmentDto("h1", Date(1_800_000_000_000), listOf("Judge"), "123/4567/25", "Court", "5",
            listOf("Party"), null, false, null, null, null)
        // This is an untitled one-minute event at the hearing's time in calendar 1; the first add
        // still succeeds, so this event does not count as the hearing.
        calendar.events += ContentValues().apply { put("calendar_id", "1"); put("dtstart", hearing.date.time); put("dtend", hearing.date.time + 60_000) }
        assertTrue(sync.addAssignmentEvent(app, hearing))
        assertFalse(sync.addAssignmentEvent(app, hearing))
        assertTrue(sync.addAssignmentEvent(app, hearing.copy(id = "h2", date = Date(hearing.date.time + 86_400_000))))
        assertTrue(sync.addAssignmentEvent(app, hearing.copy(id = "h3", courtCaseNumber = "910/2231/26")))
        // Four events: the seeded one plus h1, h2 and h3.
        assertEquals(4, calendar.events.size)
        assertEquals(mapOf(1L to "Work (me@test.example)"), sync.getAvailableCalendars(app))
        // This includes the cursors of the duplicate checks and of getAvailableCalendars.
        assertTrue(calendar.cursors.all { it.isClosed })
    }
}
