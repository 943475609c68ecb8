/*
 * Runs the login screen. Email/password login, password reset and Google sign-in each go to
 * LoginViewModel, and the screen reacts only through the view model's LiveData. initViewModel runs
 * before any click so the observers are attached when results post. A posted account opens the
 * main screen, a reset result opens ForgetPasswordActivity with the typed email, and errors show
 * in a snackbar. Google sign-in is a round trip: the chooser intent is started here and its
 * idToken comes back through onActivityResult.
 */
package com.bradania.courtcontrol.view.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.ForgetPasswordDto
import com.bradania.courtcontrol.api.dtos.LoginAccountDto
import com.bradania.courtcontrol.extension.setInvisible
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.util.ActivityNavHelper
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.view.base.BaseActivity
import com.bradania.courtcontrol.view.forgetpassword.ForgetPasswordActivity
import com.bradania.courtcontrol.view.register.RegisterActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import kotlinx.android.synthetic.main.activity_login.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginActivity : BaseActivity() {
    private val mViewModel: LoginViewModel by viewModel()
    /**
     * Request code that ties the Google chooser launch to its branch in onActivityResult.
     */
    val REQUEST_SIGN_IN = 1002

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initViewModel()
        initUi()
    }

    private fun initUi() {
        btn_login.setOnClickListener {
            closeKeyboard()
            // && short-circuits, so an empty email stops here and the password field gets no error
            // until the email is filled.
            if (checkedLogin() && checkedPassword()) {
                mViewModel.login(getDataForAuthorization())
            }
        }


        btn_register.setOnClickListener {
            // Clearing the task leaves registration as the only activity, so Back does not return
            // to this screen.
            startActivity(
                Intent(
                    this,
                    RegisterActivity::class.java
                ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }

        tv_forget_password.setOnClickListener {
            closeKeyboard()
            if (checkedLogin()) {
                mViewModel.forgetPassword(ForgetPasswordDto(et_email.text.toString()))
            }
        }

        btn_google_auth.setOnClickListener {
            val googleSignInOptions =
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.google_signin_client_id))
                    .requestEmail()
                    .requestProfile()
                    .build()
            // Signing out of the cached Google account first makes the chooser appear each time
            // instead of silently reusing the last account; the intent is launched only after that
            // sign-out completes.
            GoogleSignIn.getClient(this, googleSignInOptions)
                .apply { signOut().addOnCompleteListener {
                    startActivityForResult(this.signInIntent, REQUEST_SIGN_IN) } }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed chooser ends here without any message to the user.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_SIGN_IN) {
            val signInAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data)
            val result = signInAccountTask.getResult(ApiException::class.java)
            // Only a non-null account is sent on; its idToken was asked for through requestIdToken
            // in the click handler.
            result?.let {
                mViewModel.googleSignIn(result.idToken)
            }
        }
    }


    private fun initViewModel() {

        mViewModel.forgotPasswordLiveData.observe(this, Observer {
            // The email is read from the field as it is when the result arrives, not from the
            // emitted value.
            startActivity(
                Intent(
                    this,
                    ForgetPasswordActivity::class.java
                ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("emailUser", et_email.text.toString())
            )
        })
        mViewModel.accountLiveData.observe(this, Observer {
            ActivityNavHelper.showMain(this)
        })

        // The same loading value drives both the progress view and the login button's visibility.
        mViewModel.loadingEvent.observe(this, Observer {
            view_loading.setVisibility(it)
            btn_login.setInvisible(it)
        })


        mViewModel.onErrorLiveData.observe(this, Observer {
            SnackbarHelper.show(lt_card, it)
        })
    }

    /**
     * Checks only for emptiness, not email format; on failure it marks the field and moves focus
     * to it.
     */
    private fun checkedLogin(): Boolean {
        if (et_email.text.toString() == "") {
            et_email.error = getString(R.string.enter_correct_email)
            et_email.requestFocus()
            return false
        }
        return true
    }

    /**
     * Unlike checkedLogin, this does not request focus.
     */
    private fun checkedPassword() = if (ed_password.text.toString() == "") {
        ed_password.error = getString(R.string.enter_please_password)
        false
    } else {
        true
    }


    private fun getDataForAuthorization(): LoginAccountDto {
        val email = et_email.text.toString()
        val password = ed_password.text.toString()
        // Fixed client label sent with every credential login; googleSignIn in the view model
        // sends the same label.
        val deviceContext = "Android"
        return LoginAccountDto(email, password, deviceContext)
    }
}
