/*
 * Checks that values in an old preference store reach the app's stores and leave the old store
 * empty, and that migrate copies only into an empty target.
 */
package com.bradania.courtcontrol.util.pref

import android.content.Context
import android.preference.PreferenceManager
import com.bradania.courtcontrol.AppTest
import com.bradania.courtcontrol.services.AuthService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PreferenceMigrationTest : AppTest() {

    @Test
    fun `the app takes over the old plain preferences`() {
        // The default shared preferences are the old store the app takes over.
        val old = PreferenceManager.getDefaultSharedPreferences(app)
        old.edit().putInt("KEY_SESSION_COUNT", 4).putLong("KEY_CALENDAR_SYNC_DATE", 1234L)
            .putString("KEY_ACCOUNT", """{"id":"1","email":"old@test.example","userToken":"tok"}""").commit()
        assertEquals(4, inject<LocalDb>().sessionCount)
        assertEquals(1234L, inject<LocalDb>().lastCalendarSyncDate)
        assertEquals("Bearer tok", inject<AuthService>().bearerToken)
        // Reading through LocalDb and AuthService left the old store empty.
        assertTrue(old.all.isEmpty())
    }

    @Test
    fun `migration copies every value type into an empty store only`() {
        val old = app.getSharedPreferences("old", Context.MODE_PRIVATE)
        val new = app.getSharedPreferences("new", Context.MODE_PRIVATE)
        old.edit().putInt("i", 1).putBoolean("b", true).putLong("l", 2L).putFloat("f", 1.5f).putString("s", "x").commit()
        PreferenceMigration().migrate(old, new)
        assertEquals(mapOf("i" to 1, "b" to true, "l" to 2L, "f" to 1.5f, "s" to "x"), new.all)
        assertTrue(old.all.isEmpty())
        // new now holds values, so this migrate copies nothing and the 9 stays in old.
        old.edit().putInt("i", 9).commit()
        PreferenceMigration().migrate(old, new)
        assertEquals(1, new.getInt("i", 0))
        assertEquals(9, old.getInt("i", 0))
    }
}
