/*
 * Drives the login flow through the AppTest harness. The splash screen is followed to the screen
 * it opens, the login form is filled and tapped, and the stored account is read back from the
 * injected AuthService. Each test starts with no stored account. Only logIn or a successful form
 * submit creates one.
 */
package com.bradania.courtcontrol.view

import android.widget.EditText
import com.bradania.courtcontrol.AppTest
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.RegisterAccountDto
import com.bradania.courtcontrol.services.AuthService
import com.bradania.courtcontrol.view.login.LoginActivity
import com.bradania.courtcontrol.view.main.MainActivity
import com.bradania.courtcontrol.view.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StartAndLoginTest : AppTest() {

    @Test
    fun `start opens login without a stored account and main with one`() {
        // With no stored account the splash is expected to land on login. logIn between the two
        // launches is the only change, so landing on main the second time shows that the choice
        // depends on the stored account.
        assertTrue(followScreens(launch<SplashActivity>()) is LoginActivity)
        logIn()
        assertTrue(followScreens(launch<SplashActivity>()) is MainActivity)
    }

    @Test
    fun `log in stores the account and opens main`() {
        val email = "login@test.example"
        api.registrationUser(RegisterAccountDto(email, "pass1", email)).blockingFirst()
        val login = launch<LoginActivity>()
        login.type(R.id.et_email, email)
        login.type(R.id.ed_password, "pass1")
        login.tap(R.id.btn_login)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        // After the form login, the account kept by AuthService carries the registered e-mail.
        assertEquals(email, inject<AuthService>().getAccount()!!.email)
    }

    @Test
    fun `log in refuses empty fields and shows the server's error`() {
        val login = launch<LoginActivity>()
        val email = login.find<EditText>(R.id.et_email)
        login.tap(R.id.btn_login)
        assertNotNull(email.error)
        email.setText("nobody@test.example")
        login.tap(R.id.btn_login)
        assertNotNull(login.find<EditText>(R.id.ed_password).error)
        login.type(R.id.ed_password, "wrong")
        login.tap(R.id.btn_login)
        // The refusal comes back after the tap returns, so the test waits for the snackbar. No
        // account may be stored afterwards.
        waitUntil { snackbarText(login) != null }
        assertTrue(snackbarText(login)!!.isNotEmpty())
        assertNull(inject<AuthService>().getAccount())
    }
}
