package com.bradania.courtcontrol.view.main

import android.view.View
import androidx.navigation.Navigation
import com.bradania.courtcontrol.AppTest
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.util.pref.LocalDb
import com.google.android.material.bottomnavigation.BottomNavigationView
import courtcontrol.start.BillingServiceStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MainScreenTest : AppTest() {

    private fun MainActivity.page() = Navigation.findNavController(this, R.id.nav_host_fragment).currentDestination!!.id

    /** Taps a view once it is shown, as a user would. */
    private fun MainActivity.tapShown(id: Int) = find<View>(id).run {
        // The wait lets pending layout and transitions settle, so isShown reflects what a user
        // would see.
        idle(600)
        assertTrue(isShown)
        tap()
    }

    @Test
    fun `main shows the unread badges, registers the device and the purchases and counts the session`() {
        val email = logIn()
        BillingServiceStandIn.purchased += "pro"
        addProceeding("123/4567/25")
        val main = launch<MainActivity>()
        val nav = main.find<BottomNavigationView>(R.id.bottom_navigation)
        // The badges come from the server's unread counts, which arrive asynchronously, so they
        // are polled.
        waitUntil { nav.getBadge(R.id.page_assignments)?.number == 3 && nav.getBadge(R.id.page_judgments)?.number == 2 }
        waitUntil { "1 payment(s) registered for $email" in server.log }
        // Device registration must name the account and send the device type as Android.
        waitUntil { server.log.any { it.startsWith("device registered for $email") && "\"deviceType\":\"Android\"" in it } }
        waitUntil { main.find<View>(R.id.iv_user_profile_premium_badge).visibility == View.VISIBLE }
        // One launch of main counts exactly one session.
        assertEquals(1, inject<LocalDb>().sessionCount)
    }

    @Test
    fun `bottom navigation and toolbar buttons open their pages`() {
        logIn()
        val main = launch<MainActivity>()
        assertEquals(R.id.proceedingsFragment, main.page())
        mapOf(R.id.page_assignments to R.id.assignmentsFragment, R.id.page_clients to R.id.clientsFragment,
            R.id.page_judgments to R.id.judgmentsFragment, R.id.page_projects to R.id.projectsFragment,
            R.id.page_proceedings to R.id.proceedingsFragment).forEach { (item, page) ->
            main.tapShown(item)
            assertEquals(page, main.page())
        }
        main.tapShown(R.id.iv_user_profile)
        assertEquals(R.id.userProfileFragment, main.page())
        main.tapShown(R.id.btn_back)
        assertEquals(R.id.proceedingsFragment, main.page())
        main.tapShown(R.id.btn_donate)
        assertEquals(R.id.paymentsFragment, main.page())
        main.tapShown(R.id.btn_back)
        main.tapShown(R.id.btn_search)
        // The search and add pages appear after a delay, so they are polled instead of read at
        // once.
        waitUntil { main.page() == R.id.proceedingsSearchFragment }
        main.tapShown(R.id.btn_back)
        main.tapShown(R.id.btn_add)
        waitUntil { main.page() == R.id.proceedingEditFragment }
    }
}
