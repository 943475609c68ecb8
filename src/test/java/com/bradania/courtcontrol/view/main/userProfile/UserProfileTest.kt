/*
 * Checks the profile screen of MainActivity under Robolectric: the account shown after logIn,
 * linking a device calendar, syncing hearings into it, unlinking, feedback by e-mail, and logging
 * out. The calendar test registers CalendarProviderStandIn for the CalendarContract authority and
 * grants both calendar permissions before the screen opens, so the picker and the sync use that
 * provider. Results are checked on screen, in the provider's events, and in the activities
 * recorded by the shadow of app.
 */
package com.bradania.courtcontrol.view.main.userProfile

import android.Manifest.permission.READ_CALENDAR
import android.Manifest.permission.WRITE_CALENDAR
import android.content.Intent
import android.provider.CalendarContract
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.bradania.courtcontrol.AppTest
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.services.AuthService
import com.bradania.courtcontrol.services.CalendarProviderStandIn
import com.bradania.courtcontrol.view.login.LoginActivity
import com.bradania.courtcontrol.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class UserProfileTest : AppTest() {

    /**
     * Both tests call logIn before this, so the profile opens for a signed-in account.
     */
    private fun openProfile(): MainActivity = launch<MainActivity>().apply { tap(R.id.iv_user_profile) }

    @Test
    fun `profile shows the account, links a calendar, syncs each hearing once, unlinks and sends feedback`() {
        val email = logIn()
        addProceeding("123/4567/25")
        val calendar = Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        shadowOf(app).grantPermissions(READ_CALENDAR, WRITE_CALENDAR)
        val main = openProfile()
        // The name field is expected to equal the e-mail returned by logIn, just like the e-mail
        // field.
        assertEquals(email, main.text(R.id.tv_full_name))
        assertEquals(email, main.text(R.id.tv_email))

        main.tap(R.id.cbox_sync_with_calendar)
        // Checking the box opens an AlertDialog of calendars, and clicking position 0 picks the
        // first one; idle lets the choice reach the label.
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        picker.listView.performItemClick(null, 0, 0)
        idle()
        assertEquals("Work (me@test.example)", main.text(R.id.tv_selected_calendar))

        main.tap(R.id.btn_sync_calendar_now)
        // The first sync reports 3 added events. The second, run after idle(5000), reports success
        // without a count, and the provider still holds 3 events, so hearings already synced are
        // not added again.
        waitUntil { snackbarText(main) == "Ваш календар успішно синхронізовано. Додано 3 подій" }
        assertTrue(main.text(R.id.tv_last_sync_time).startsWith("Синхронізовано: "))
        idle(5000)
        main.tap(R.id.btn_sync_calendar_now)
        waitUntil { snackbarText(main) == "Ваш календар успішно синхронізовано" }
        assertEquals(3, calendar.events.size)

        // Unchecking unlinks the calendar, which hides both the selected-calendar label and the
        // sync button.
        main.tap(R.id.cbox_sync_with_calendar)
        assertFalse(main.find<View>(R.id.tv_selected_calendar).isShown)
        assertFalse(main.find<View>(R.id.btn_sync_calendar_now).isShown)

        main.tap(R.id.tv_feedback)
        // Feedback starts an ACTION_SENDTO intent with a mailto: URI, which Robolectric records
        // rather than launching.
        val feedback = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, feedback.action)
        assertTrue(feedback.dataString!!.startsWith("mailto:"))
    }

    @Test
    fun `log out in the profile clears the account and opens login`() {
        logIn()
        val main = openProfile()
        main.tap(R.id.btn_logout)
        // These checks run right after the tap with no waitUntil, so the logout must clear the
        // account, start LoginActivity and finish MainActivity by the time tap returns.
        assertNull(inject<AuthService>().getAccount())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }
}
