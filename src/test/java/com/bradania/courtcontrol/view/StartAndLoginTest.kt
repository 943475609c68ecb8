package com.bradania.courtcontrol.view

import android.widget.EditText
import com.bradania.courtcontrol.AppTest
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.RetrofitProvider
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
import org.robolectric.Shadows.shadowOf

class StartAndLoginTest : AppTest() {

    @Test
    fun `start opens login without a stored account and main with one`() {
        assertTrue(followScreens(launch<SplashActivity>()) is LoginActivity)
        logIn()
        assertTrue(followScreens(launch<SplashActivity>()) is MainActivity)
    }

    @Test
    fun `log in stores the account and opens main`() {
        val email = "login@test.example"
        RetrofitProvider.getCourtControlApi().registrationUser(RegisterAccountDto(email, "pass1", email)).blockingFirst()
        val login = launch<LoginActivity>()
        login.findViewById<EditText>(R.id.et_email).setText(email)
        login.findViewById<EditText>(R.id.ed_password).setText("pass1")
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(email, inject<AuthService>().getAccount()!!.email)
    }

    @Test
    fun `log in refuses empty fields and shows the server's error`() {
        val login = launch<LoginActivity>()
        val email = login.findViewById<EditText>(R.id.et_email)
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        assertNotNull(email.error)
        email.setText("nobody@test.example")
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        assertNotNull(login.findViewById<EditText>(R.id.ed_password).error)
        login.findViewById<EditText>(R.id.ed_password).setText("wrong")
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        waitUntil { snackbarText(login) != null }
        assertTrue(snackbarText(login)!!.isNotEmpty())
        assertNull(inject<AuthService>().getAccount())
    }
}
