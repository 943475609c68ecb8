package com.bradania.courtcontrol

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.bradania.courtcontrol.api.RetrofitProvider
import com.bradania.courtcontrol.api.dtos.RegisterAccountDto
import com.bradania.courtcontrol.services.AuthService
import courtcontrol.start.StartApp
import courtcontrol.stub.StubServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** The app as Android starts it, against the stub backend; the test plays the host's part only. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server: StubServer by lazy {
            StubServer.start().also { System.setProperty("courtcontrol.api.url", it.url) }
        }
    }

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startHost() {
        server
        StartApp.installHost()
    }

    @After
    fun stopApp() {
        stopKoin()
    }

    inline fun <reified T> inject(): T = GlobalContext.get().koin.get()

    /** Registers a new account on the stub and stores it as a log-in does. */
    fun logIn(email: String = "u${UUID.randomUUID()}@test.example", password: String = "secret"): String {
        val account = RetrofitProvider.getCourtControlApi()
            .registrationUser(RegisterAccountDto(email, password, email)).blockingFirst()
        inject<AuthService>().setAccount(account)
        return email
    }

    /** Runs the main looper until [done] holds, for at most [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The text of the snackbar the activity shows, if any. */
    fun snackbarText(activity: Activity): String? = activity.window.decorView
        .findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    inline fun <reified A : Activity> launch(): A = Robolectric.buildActivity(A::class.java).setup().get()

    fun followScreens(first: Activity): Activity = StartApp.followScreens(first, 1500)
}
