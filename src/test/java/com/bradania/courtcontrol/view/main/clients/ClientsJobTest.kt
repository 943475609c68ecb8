package com.bradania.courtcontrol.view.main.clients

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bradania.courtcontrol.AppTest
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.RetrofitProvider
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.services.AuthService
import com.bradania.courtcontrol.view.main.MainActivity
import com.bradania.courtcontrol.view.main.clients.edit.ClientEditFragment
import com.bradania.courtcontrol.view.main.clients.list.ClientsFragment
import com.bradania.courtcontrol.view.main.clients.overview.ClientOverviewFragment
import com.bradania.courtcontrol.view.main.proceedings.list.ProceedingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The main screen as a user drives it: bottom bar, toolbar buttons, list rows, dialogs. */
abstract class MainScreenUserTest : AppTest() {
    lateinit var main: MainActivity

    val api get() = RetrofitProvider.getCourtControlApi()
    val token get() = inject<AuthService>().getBearerToken()

    fun openMain(page: Int) {
        main = launch()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = page
    }

    val screen: Fragment? get() = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment

    inline fun <reified F : Fragment> waitFor(): F {
        waitUntil { layOut(); (screen as? F)?.view != null }
        return screen as F
    }

    fun layOut() {
        val decor = main.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
    }

    /** A click after a pause, as the app ignores clicks within 500 ms of another. */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun tap(id: Int) = tap(main.findViewById<View>(id))

    fun row(recycler: RecyclerView, position: Int): View {
        waitUntil { layOut(); recycler.findViewHolderForAdapterPosition(position) != null }
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun type(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    fun confirm() = when (val dialog = ShadowDialog.getLatestDialog()) {
        is androidx.appcompat.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        else -> (dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** The activity intent [action] starts. */
    fun started(action: () -> Unit): Intent {
        while (shadowOf(app).nextStartedActivity != null) Unit
        action()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /** The nested proceedings list of an overview screen. */
    fun nestedProceedings(overview: Fragment): RecyclerView {
        val nested = overview.childFragmentManager.fragments.first { it is ProceedingsFragment }
        return nested.requireView().findViewById(R.id.recycler_view)
    }
}

class ClientsJobTest : MainScreenUserTest() {

    private fun installApp(name: String) = shadowOf(app.packageManager).installPackage(
        PackageInfo().apply { packageName = name; applicationInfo = ApplicationInfo().apply { packageName = name } })

    @Test
    fun `a client is added, shown with its contacts and proceedings, edited and removed`() {
        logIn()
        openMain(R.id.page_clients)
        val list = waitFor<ClientsFragment>()
        assertEquals(View.VISIBLE, list.requireView().findViewById<View>(R.id.view_if_empty).visibility)
        tap(R.id.btn_add)
        val form = waitFor<ClientEditFragment>().requireView()
        type(form, R.id.ed_client_name, "Ivan Petrenko")
        type(form, R.id.ed_client_ipn, "1234567890")
        type(form, R.id.ed_client_email, "ivan@mail.example")
        type(form, R.id.ed_client_phone_number, "+38 (067) 123-45-67")
        type(form, R.id.ed_client_info, "Landlord")
        tap(R.id.btn_apply)
        val rows = waitFor<ClientsFragment>().requireView().findViewById<RecyclerView>(R.id.rv_clients)
        waitUntil { rows.adapter!!.itemCount == 1 }
        assertEquals("Ivan Petrenko", text(row(rows, 0), R.id.tv_client_name))
        val client = api.getClients(token).blockingFirst().single()
        assertEquals(listOf("1234567890", "ivan@mail.example", "+38 (067) 123-45-67", "Landlord"),
            listOf(client.ipn, client.email, client.phoneNumber, client.info))
        api.createProceeding(token, ProceedingDto(courtCaseNumber = "123/4567/25", clientId = client.id)).blockingFirst()

        tap(row(rows, 0))
        val overview = waitFor<ClientOverviewFragment>()
        val details = { id: Int -> overview.requireView().findViewById<View>(id) }
        waitUntil { layOut(); text(details(R.id.client_name), R.id.tv_item) == "Ivan Petrenko" }
        assertEquals("Landlord", text(details(R.id.client_info), R.id.tv_item))
        tap(details(R.id.client_ipn).findViewById(R.id.iv_icon))
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("1234567890", clipboard.primaryClip!!.getItemAt(0).text.toString())
        val mail = started { tap(details(R.id.client_email).findViewById(R.id.iv_icon)) }
        assertEquals(Intent.ACTION_SENDTO to "mailto:ivan@mail.example", mail.action to mail.dataString)
        installApp("com.viber.voip")
        installApp("com.whatsapp")
        val phoneMenu = (0..3).map { position ->
            started {
                tap(details(R.id.client_phone_number).findViewById(R.id.iv_icon))
                val menu = shadowOf(app).latestPopupWindow.contentView.let { it as? ListView ?: it.findViewById(android.R.id.list) }
                menu.performItemClick(null, position, menu.adapter.getItemId(position))
            }
        }
        assertEquals(Intent.ACTION_DIAL to "tel:+38 (067) 123-45-67", phoneMenu[0].action to phoneMenu[0].dataString)
        assertEquals("smsto", phoneMenu[1].data!!.scheme)
        assertEquals("com.viber.voip", phoneMenu[2].component!!.packageName)
        assertEquals("https://api.whatsapp.com/send?phone=380671234567", phoneMenu[3].dataString)
        waitUntil { layOut(); nestedProceedings(overview).adapter!!.itemCount == 1 }

        tap(R.id.btn_edit)
        val editForm = waitFor<ClientEditFragment>().requireView()
        waitUntil { text(editForm, R.id.ed_client_name) == "Ivan Petrenko" }
        type(editForm, R.id.ed_client_name, "Ivan Shevchenko")
        tap(R.id.btn_apply)
        waitFor<ClientOverviewFragment>()
        waitUntil { api.getClient(token, client.id).blockingFirst().name == "Ivan Shevchenko" }

        tap(R.id.btn_remove)
        confirm()
        val emptied = waitFor<ClientsFragment>().requireView()
        waitUntil { emptied.findViewById<RecyclerView>(R.id.rv_clients).adapter!!.itemCount == 0 }
        assertTrue(api.getClients(token).blockingFirst().isEmpty())
    }

    @Test
    fun `the client form requires a name and checks the tax number and e-mail only when given`() {
        logIn()
        openMain(R.id.page_clients)
        waitFor<ClientsFragment>()
        tap(R.id.btn_add)
        val form = waitFor<ClientEditFragment>().requireView()
        val error = { id: Int -> form.findViewById<TextInputLayout>(id).error?.toString() }
        type(form, R.id.ed_client_ipn, "12345")
        type(form, R.id.ed_client_email, "ivan@mail")
        tap(R.id.btn_apply)
        assertEquals(app.getString(R.string.client_name_surname_input_error), error(R.id.layout_client_name))
        assertEquals(app.getString(R.string.client_ipn_input_error), error(R.id.layout_client_ipn))
        assertEquals(app.getString(R.string.client_email_input_error), error(R.id.layout_client_email))
        assertTrue(screen is ClientEditFragment)
        assertTrue(api.getClients(token).blockingFirst().isEmpty())

        type(form, R.id.ed_client_name, "Olena")
        type(form, R.id.ed_client_ipn, "")
        type(form, R.id.ed_client_email, "")
        tap(R.id.btn_apply)
        waitFor<ClientsFragment>()
        assertEquals("Olena", api.getClients(token).blockingFirst().single().name)
    }
}
