/*
 * Drives the sign-in screens through their views against the stub backend: registration, password
 * reset, Google sign-in and a session ended by a 401. Success is read from the next activity the
 * app starts and from the account AuthService stores. Refusals are read from the error set on the
 * field, and from no screen opened and no account stored. Accounts get random addresses, since the
 * stub server is shared by all tests in the process.
 */
package com.bradania.courtcontrol.view

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.bradania.courtcontrol.AppTest
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.LoggedAccountDto
import com.bradania.courtcontrol.api.dtos.LoginAccountDto
import com.bradania.courtcontrol.api.dtos.RegisterAccountDto
import com.bradania.courtcontrol.services.AuthService
import com.bradania.courtcontrol.view.forgetpassword.ForgetPasswordActivity
import com.bradania.courtcontrol.view.login.LoginActivity
import com.bradania.courtcontrol.view.main.MainActivity
import com.bradania.courtcontrol.view.register.RegisterActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.UUID

class AuthJobsTest : AppTest() {

    private fun newEmail() = "u${UUID.randomUUID()}@test.example"

    @Test
    fun `register stores the new account and opens main`() {
        val email = newEmail()
        val register = launch<RegisterActivity>()
        register.type(R.id.et_email, email)
        register.type(R.id.ed_password, "pass1")
        register.type(R.id.tv_password_confirm, "pass1")
        register.tap(R.id.btn_register)
        // nextStarted waits, since main opens only after the backend answers.
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertEquals(email, inject<AuthService>().getAccount()!!.email)
    }

    @Test
    fun `register refuses a bad e-mail, a short password and a different confirmation`() {
        val register = launch<RegisterActivity>()
        // Each field is checked in turn: first the e-mail, then, with a valid address, a
        // three-letter password, then four-letter passwords that differ.
        register.type(R.id.et_email, "not-an-email")
        register.type(R.id.ed_password, "abcd")
        register.type(R.id.tv_password_confirm, "abcd")
        register.tap(R.id.btn_register)
        assertNotNull(register.find<EditText>(R.id.et_email).error)
        register.type(R.id.et_email, newEmail())
        register.type(R.id.ed_password, "abc")
        register.type(R.id.tv_password_confirm, "abc")
        register.tap(R.id.btn_register)
        assertNotNull(register.find<EditText>(R.id.ed_password).error)
        // Four characters pass the length check, so only the confirmation is wrong now.
        register.type(R.id.ed_password, "abcd")
        register.type(R.id.tv_password_confirm, "abce")
        register.tap(R.id.btn_register)
        assertNotNull(register.find<EditText>(R.id.tv_password_confirm).error)
        // The pause lets any late answer arrive before asserting that nothing opened and nothing
        // was stored.
        Thread.sleep(300)
        idle()
        assertNull(shadowOf(app).nextStartedActivity)
        assertNull(inject<AuthService>().getAccount())
    }

    @Test
    fun `forgotten password mails a code and the reset with it logs in with the new password`() {
        val email = newEmail()
        api.registrationUser(RegisterAccountDto(email, "old1", email)).blockingFirst()
        val login = launch<LoginActivity>()
        login.type(R.id.et_email, email)
        // The reset mail goes to the typed address, and the stub logs that mail.
        login.tap(R.id.tv_forget_password)
        val resetIntent = nextStarted()
        assertEquals(ForgetPasswordActivity::class.java.name, resetIntent.component!!.className)
        // The code is the last word of the newest log line for this address.
        val code = server.log.last { it.startsWith("mail to $email: password reset code") }.substringAfterLast(' ')
        // Built from the intent login started, so the reset screen gets the address login passed.
        val reset = Robolectric.buildActivity(ForgetPasswordActivity::class.java, resetIntent).setup().get()
        reset.type(R.id.et_code, code)
        reset.type(R.id.et_new_password, "new12")
        reset.type(R.id.et_confirm_new_password, "new12")
        reset.tap(R.id.btn_change_password)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertEquals(email, inject<AuthService>().getAccount()!!.email)
        // blockingFirst throws on an error answer, so this fails unless the new password now
        // works.
        api.loginAccount(LoginAccountDto(email, "new12", "Android")).blockingFirst()
    }

    @Test
    fun `password reset refuses a short password, a different confirmation and an empty code`() {
        val email = newEmail()
        api.registrationUser(RegisterAccountDto(email, "old1", email)).blockingFirst()
        val reset = Robolectric.buildActivity(ForgetPasswordActivity::class.java,
            Intent(app, ForgetPasswordActivity::class.java).putExtra("emailUser", email)).setup().get()
        reset.type(R.id.et_new_password, "abc")
        reset.type(R.id.et_confirm_new_password, "abc")
        reset.tap(R.id.btn_change_password)
        assertNotNull(reset.find<EditText>(R.id.et_new_password).error)
        reset.type(R.id.et_new_password, "abcd")
        reset.type(R.id.et_confirm_new_password, "abce")
        reset.tap(R.id.btn_change_password)
        assertNotNull(reset.find<EditText>(R.id.et_confirm_new_password).error)
        reset.type(R.id.et_confirm_new_password, "abcd")
        // Both passwords now pass, so only the empty code is left; its refusal ends in a toast,
        // with no screen opened.
        reset.tap(R.id.btn_change_password)
        waitUntil { ShadowToast.getLatestToast() != null }
        assertNull(shadowOf(app).nextStartedActivity)
        assertNull(inject<AuthService>().getAccount())
    }

    @Test
    fun `google sign-in sends the ID token to the backend and opens main with its account`() {
        val login = launch<LoginActivity>()
        login.tap(R.id.btn_google_auth)
        // The sign-in screen is started for a result after the click is handled.
        waitUntil { shadowOf(login).peekNextStartedActivityForResult() != null }
        val signIn = shadowOf(login).nextStartedActivityForResult
        assertEquals(login.REQUEST_SIGN_IN, signIn.requestCode)
        // The token is set to the same address as the email, and the stored account must end up
        // with that address.
        val googleAccount = GoogleSignInAccount.zaa(
            """{"id":"g1","tokenId":"google-user@test.example","email":"google-user@test.example",
               |"expirationTime":"0","obfuscatedIdentifier":"g1","grantedScopes":[]}""".trimMargin())
        val result = Intent().putExtra("googleSignInAccount", googleAccount)
        // started drops earlier started intents first, so this is the intent the sign-in result
        // causes.
        val main = started { shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, result) }
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("google-user@test.example", inject<AuthService>().getAccount()!!.email)
    }

    @Test
    fun `a 401 from the backend ends the session and opens login`() {
        // The stub does not know this token, so the requests main makes with it are answered with
        // 401.
        inject<AuthService>().setAccount(LoggedAccountDto("1", "gone@test.example", null, null, "unknown-token"))
        launch<MainActivity>()
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        assertNull(inject<AuthService>().getAccount())
    }
}
