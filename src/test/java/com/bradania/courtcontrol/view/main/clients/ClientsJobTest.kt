/*
 * Works through the clients tab. It creates a client in the form, sees it in the list and
 * overview, and uses the copy, mail and phone actions and the linked proceedings. It then edits
 * and removes the client and checks the form's validation. Each step goes through the UI and is
 * checked against the api. Intents fired by taps are captured with started, and Robolectric's
 * package manager and activity checks decide which targets resolve.
 */
package com.bradania.courtcontrol.view.main.clients

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.ListView
import com.bradania.courtcontrol.AppTest
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.view.main.clients.edit.ClientEditFragment
import com.bradania.courtcontrol.view.main.clients.list.ClientsFragment
import com.bradania.courtcontrol.view.main.clients.overview.ClientOverviewFragment
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ClientsJobTest : AppTest() {

    /**
     * Registers a package with this name in Robolectric's package manager, so intents aimed at
     * that package can resolve.
     */
    private fun installApp(name: String) = shadowOf(app.packageManager).installPackage(
        PackageInfo().apply { packageName = name; applicationInfo = ApplicationInfo().apply { packageName = name } })

    @Test
    fun `a client is added, shown with its contacts and proceedings, edited and removed`() {
        logIn()
        val main = openMain(R.id.page_clients)
        val list = main.await<ClientsFragment>()
        // There are no clients yet, so the empty view shows.
        assertEquals(View.VISIBLE, list.find<View>(R.id.view_if_empty).visibility)
        main.tap(R.id.btn_add)
        val form = main.await<ClientEditFragment>()
        form.type(R.id.ed_client_name, "Ivan Petrenko")
        form.type(R.id.ed_client_ipn, "1234567890")
        form.type(R.id.ed_client_email, "ivan@mail.example")
        form.type(R.id.ed_client_phone_number, "+38 (067) 123-45-67")
        form.type(R.id.ed_client_info, "Landlord")
        main.tap(R.id.btn_apply)
        val rows = main.await<ClientsFragment>().list(R.id.rv_clients)
        waitUntil { rows.adapter!!.itemCount == 1 }
        assertEquals("Ivan Petrenko", rows.row(0).text(R.id.tv_client_name))
        val client = api.getClients(token).blockingFirst().single()
        assertEquals(listOf("1234567890", "ivan@mail.example", "+38 (067) 123-45-67", "Landlord"),
            listOf(client.ipn, client.email, client.phoneNumber, client.info))
        // The proceeding is linked to the client so the overview's nested list has one row further
        // down.
        addProceeding("123/4567/25", clientId = client.id)

        rows.row(0).tap()
        val overview = main.await<ClientOverviewFragment>()
        val details = { id: Int -> overview.find<View>(id) }
        waitUntil { details(R.id.client_name).text(R.id.tv_item) == "Ivan Petrenko" }
        assertEquals("Landlord", details(R.id.client_info).text(R.id.tv_item))
        // Tapping the ipn icon copies the number to the clipboard.
        details(R.id.client_ipn).tap(R.id.iv_icon)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("1234567890", clipboard.primaryClip!!.getItemAt(0).text.toString())
        val mail = started { details(R.id.client_email).tap(R.id.iv_icon) }
        assertEquals(Intent.ACTION_SENDTO to "mailto:ivan@mail.example", mail.action to mail.dataString)
        // With activity checks on, starting an intent that nothing handles fails, and the screen
        // reports this as operation_error.
        shadowOf(app).checkActivities(true)
        details(R.id.client_email).tap(R.id.iv_icon)
        waitUntil { snackbarText(main) == app.getString(R.string.operation_error) }
        shadowOf(app).checkActivities(false)
        // With both packages installed, the phone menu is expected to hold four entries, read
        // below in order.
        installApp("com.viber.voip")
        installApp("com.whatsapp")
        // Each pass opens the phone menu again, clicks entry 0 to 3, and captures the intent it
        // starts.
        val phoneMenu = (0..3).map { position ->
            started {
                details(R.id.client_phone_number).tap(R.id.iv_icon)
                // The popup's content is either a ListView itself or holds one with the platform
                // list id.
                val menu = shadowOf(app).latestPopupWindow.contentView.let { it as? ListView ?: it.findViewById(android.R.id.list) }
                menu.performItemClick(null, position, menu.adapter.getItemId(position))
            }
        }
        assertEquals(Intent.ACTION_DIAL to "tel:+38 (067) 123-45-67", phoneMenu[0].action to phoneMenu[0].dataString)
        assertEquals("smsto", phoneMenu[1].data!!.scheme)
        assertEquals("com.viber.voip", phoneMenu[2].component!!.packageName)
        // The messenger link carries only the digits of the stored number: "+38 (067) 123-45-67"
        // becomes 380671234567.
        assertEquals("https://api.whatsapp.com/send?phone=380671234567", phoneMenu[3].dataString)
        waitUntil { nestedProceedings(overview).adapter!!.itemCount == 1 }

        main.tap(R.id.btn_edit)
        val editForm = main.await<ClientEditFragment>()
        waitUntil { editForm.text(R.id.ed_client_name) == "Ivan Petrenko" }
        editForm.type(R.id.ed_client_name, "Ivan Shevchenko")
        main.tap(R.id.btn_apply)
        main.await<ClientOverviewFragment>()
        // Only the overview reappears on screen, so the rename is checked on the server.
        waitUntil { api.getClient(token, client.id).blockingFirst().name == "Ivan Shevchenko" }

        main.tap(R.id.btn_remove)
        // Removal asks for confirmation before the client is deleted.
        confirm()
        val emptied = main.await<ClientsFragment>()
        waitUntil { emptied.list(R.id.rv_clients).adapter!!.itemCount == 0 }
        assertTrue(api.getClients(token).blockingFirst().isEmpty())
    }

    @Test
    fun `the client form requires a name and checks the tax number and e-mail only when given`() {
        logIn()
        val main = openMain(R.id.page_clients)
        main.await<ClientsFragment>()
        main.tap(R.id.btn_add)
        val form = main.await<ClientEditFragment>()
        // Reads the error text of a field's TextInputLayout, or null when there is none.
        val error = { id: Int -> form.find<TextInputLayout>(id).error?.toString() }
        form.type(R.id.ed_client_ipn, "12345")
        form.type(R.id.ed_client_email, "ivan@mail")
        // An empty name, a five-digit ipn and an e-mail with no dotted domain each get their own
        // error, and nothing is sent.
        main.tap(R.id.btn_apply)
        assertEquals(app.getString(R.string.client_name_surname_input_error), error(R.id.layout_client_name))
        assertEquals(app.getString(R.string.client_ipn_input_error), error(R.id.layout_client_ipn))
        assertEquals(app.getString(R.string.client_email_input_error), error(R.id.layout_client_email))
        assertTrue(main.screen is ClientEditFragment)
        assertTrue(api.getClients(token).blockingFirst().isEmpty())

        form.type(R.id.ed_client_name, "Olena")
        // An emptied ipn is not validated, and an e-mail with capitals, a hyphen and a digit
        // passes.
        form.type(R.id.ed_client_ipn, "")
        form.type(R.id.ed_client_email, "olena@Law-2.Kyiv.example")
        main.tap(R.id.btn_apply)
        main.await<ClientsFragment>()
        assertEquals("Olena" to "olena@Law-2.Kyiv.example", api.getClients(token).blockingFirst().single().let { it.name to it.email })
    }
}
