/*
 * Opens the payments screen with one purchase already marked in BillingServiceStandIn. It checks
 * one subscription row and three donation rows, the paid mark, the price label and the billing
 * activity started by a pay tap. It then reads PaymentsService's private listener list by
 * reflection to check that leaving and reopening the screen leaves no extra listener.
 */
package com.bradania.courtcontrol.view.main.payments

import android.view.View
import com.bradania.courtcontrol.AppTest
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.services.PaymentsService
import com.bradania.courtcontrol.view.main.MainActivity
import courtcontrol.start.BillingServiceStandIn
import org.junit.Assert.assertEquals
import org.junit.Test

class PaymentsJobTest : AppTest() {

    @Test
    fun `paid content lists subscriptions and donations, marks the bought one and starts the billing flow`() {
        // The purchase is marked before the screen opens, so the one subscription row is expected
        // to show the paid mark.
        BillingServiceStandIn.purchased += "pro"
        logIn()
        val main = launch<MainActivity>()
        main.tap(R.id.btn_donate)
        val screen = main.await<PaymentsFragment>()
        val subscriptions = screen.list(R.id.rv_subscription)
        val donations = screen.list(R.id.rv_donates)
        waitUntil { subscriptions.adapter!!.itemCount == 1 && donations.adapter!!.itemCount == 3 }
        waitUntil { subscriptions.row(0).find<View>(R.id.tv_payed).visibility == View.VISIBLE }
        assertEquals("Premium", subscriptions.row(0).text(R.id.tv_title))
        val coffee = (0..2).map { donations.row(it) }.first { it.text(R.id.tv_title) == "Coffee" }
        assertEquals(View.GONE, coffee.find<View>(R.id.tv_payed).visibility)
        assertEquals("UAH 39.99", coffee.text(R.id.btn_pay))

        val billing = started { coffee.tap(R.id.btn_pay) }
        assertEquals("com.android.billingclient.api.ProxyBillingActivity", billing.component!!.className)

        val listeners = PaymentsService::class.java.getDeclaredField("mOnPurchasesUpdatedListeners")
            .apply { isAccessible = true }.get(inject<PaymentsService>()) as List<*>
        val open = listeners.size
        main.tap(R.id.btn_back)
        main.tap(R.id.btn_donate)
        main.await<PaymentsFragment>()
        // Reopening must leave the count as it was with one screen open, so the closed screen's
        // listener must have been removed.
        assertEquals(open, listeners.size)
    }
}
