package com.bradania.courtcontrol.view.main.payments

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.view.main.clients.MainScreenUserTest
import courtcontrol.start.BillingServiceStandIn
import org.junit.Assert.assertEquals
import org.junit.Test

class PaymentsJobTest : MainScreenUserTest() {

    @Test
    fun `paid content lists subscriptions and donations, marks the bought one and starts the billing flow`() {
        BillingServiceStandIn.purchased += "pro"
        logIn()
        main = launch()
        tap(R.id.btn_donate)
        val screen = waitFor<PaymentsFragment>().requireView()
        val subscriptions = screen.findViewById<RecyclerView>(R.id.rv_subscription)
        val donations = screen.findViewById<RecyclerView>(R.id.rv_donates)
        waitUntil { subscriptions.adapter!!.itemCount == 1 && donations.adapter!!.itemCount == 3 }
        waitUntil { layOut(); row(subscriptions, 0).findViewById<View>(R.id.tv_payed).visibility == View.VISIBLE }
        assertEquals("Premium", text(row(subscriptions, 0), R.id.tv_title))
        val coffee = (0..2).map { row(donations, it) }.first { text(it, R.id.tv_title) == "Coffee" }
        assertEquals(View.GONE, coffee.findViewById<View>(R.id.tv_payed).visibility)
        assertEquals("UAH 39.99", text(coffee, R.id.btn_pay))

        val billing = started { tap(coffee.findViewById(R.id.btn_pay)) }
        assertEquals("com.android.billingclient.api.ProxyBillingActivity", billing.component!!.className)
    }
}
