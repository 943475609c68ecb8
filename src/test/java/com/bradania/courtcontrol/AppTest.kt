package com.bradania.courtcontrol

import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bradania.courtcontrol.api.RetrofitProvider
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.api.dtos.RegisterAccountDto
import com.bradania.courtcontrol.services.AuthService
import com.bradania.courtcontrol.view.main.MainActivity
import com.bradania.courtcontrol.view.main.proceedings.list.ProceedingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import courtcontrol.start.StartApp
import courtcontrol.stub.StubServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.UUID

/** The app as Android starts it, against the stub backend; the test plays the host's part only. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        /**
         * The stub starts once per test run, on first use. The URL property must be set before the
         * app reads the API address.
         */
        val server: StubServer by lazy {
            StubServer.start().also { System.setProperty("courtcontrol.api.url", it.url) }
        }
    }

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startHost() {
        // Reading server starts the stub before the host starts the app, so the app finds the URL
        // property already set.
        server
        StartApp.installHost()
    }

    @After
    fun stopApp() {
        // Koin is stopped after each test so the next startHost can start it again.
        stopKoin()
    }

    inline fun <reified T> inject(): T = GlobalContext.get().koin.get()

    /** The backend through the app's own API client, for setting up and checking data. */
    val api get() = RetrofitProvider.getCourtControlApi()
    /**
     * Read anew on each use, so it follows the account that logIn stores.
     */
    val token get() = inject<AuthService>().bearerToken

    /** Registers a new account on the stub and stores it as a log-in does. */
    fun logIn(email: String = "u${UUID.randomUUID()}@test.example", password: String = "secret"): String {
        val account = api.registrationUser(RegisterAccountDto(email, password, email)).blockingFirst()
        inject<AuthService>().setAccount(account)
        return email
    }

    fun addProceeding(number: String, info: String? = null, clientId: String? = null, projectId: String? = null) =
        api.createProceeding(token, ProceedingDto(courtCaseNumber = number, info = info, clientId = clientId, projectId = projectId)).blockingFirst()

    /** Runs the main looper's due tasks after moving its clock on by [ms]. */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper with the clock moving (frames, delayed posts) until [done] holds, for at most [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
        // The timeout uses the wall clock, because idle moves only the looper's clock.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle(50)
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            // The pause gives work on other threads, such as IO requests, time to finish between
            // checks.
            Thread.sleep(20)
        }
    }

    /** The text of the snackbar the activity shows, if any. */
    fun snackbarText(activity: Activity): String? = activity.window.decorView
        .findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    inline fun <reified A : Activity> launch(): A = Robolectric.buildActivity(A::class.java).setup().get()

    fun followScreens(first: Activity): Activity = StartApp.followScreens(first, 1500)

    /** The main screen on the bottom bar's [page]. */
    fun openMain(page: Int) = launch<MainActivity>().apply { find<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = page }

    /** The page the navigation host shows. */
    val MainActivity.screen: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment

    /**
     * The page is awaited until resumed, so its view and observers exist.
     */
    inline fun <reified F : Fragment> MainActivity.await(): F {
        waitUntil { (screen as? F)?.isResumed == true }
        return screen as F
    }

    /** View [id] of an activity, a fragment or a view; the helpers on Any below take the same three. */
    fun <V : View> Any.find(id: Int): V = when (this) {
        is Activity -> findViewById<V>(id)
        is Fragment -> requireView().findViewById<V>(id)
        else -> (this as View).findViewById<V>(id)
    }!!

    fun Any.text(id: Int) = find<TextView>(id).text.toString()

    fun Any.type(id: Int, text: String) = find<EditText>(id).setText(text)

    fun Any.list(id: Int = R.id.recycler_view) = find<RecyclerView>(id)

    /** A click after a pause, as the app ignores clicks within 500 ms of another. */
    fun View.tap() {
        // 600 ms is more than the 500 ms click guard, so the tap is never dropped.
        idle(600)
        // performClick returns false when the view has no click listener, and then the test fails.
        assertTrue(performClick())
        idle()
    }

    fun Any.tap(id: Int) = find<View>(id).tap()

    /** Lays the list out tall enough to bind every row. */
    fun RecyclerView.laidOut() = apply {
        // At 1080 x 20000 px every row fits, so every row gets bound.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
    }

    fun RecyclerView.row(i: Int): View {
        waitUntil { laidOut().findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Presses the positive button of the dialog on screen once it shows. */
    fun confirm() {
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Dialogs may be either the appcompat or the platform AlertDialog, so both are handled.
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(BUTTON_POSITIVE)
            else -> (dialog as android.app.AlertDialog).getButton(BUTTON_POSITIVE)
        }.performClick()
    }

    /** The next activity the app starts, once it does. */
    fun nextStarted(): Intent {
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // nextStartedActivity also removes the intent from the queue, unlike peek.
        return shadowOf(app).nextStartedActivity
    }

    /** The activity intent [action] starts. */
    fun started(action: () -> Unit): Intent {
        // Empties the queue of earlier starts, so the intent returned is the one caused by action.
        while (shadowOf(app).nextStartedActivity != null) Unit
        action()
        return nextStarted()
    }

    /** The nested proceedings list of an overview screen. */
    fun nestedProceedings(overview: Fragment) = overview.childFragmentManager.fragments.first { it is ProceedingsFragment }.list()
}
