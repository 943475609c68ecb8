/*
 * Registration screen that checks the e-mail and password fields, builds a RegisterAccountDto and
 * passes it to RegisterViewModel. It observes the view model's LiveData to open the main screen on
 * success or show the error message in a snackbar. setContentView runs before both init methods
 * because they reach the synthetic view properties of the layout.
 */
package com.bradania.courtcontrol.view.register

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import androidx.lifecycle.Observer
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.RegisterAccountDto
import com.bradania.courtcontrol.util.ActivityNavHelper
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.view.base.BaseActivity
import com.bradania.courtcontrol.view.login.LoginActivity
import kotlinx.android.synthetic.main.activity_register.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class RegisterActivity : BaseActivity() {

    private val mViewModel by viewModel<RegisterViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initViewModel()
        initUi()
    }

    private fun initViewModel() {
        mViewModel.registerLiveData.observe(this, Observer {
            // The posted account is not read here, so any emission navigates to the main screen.
            ActivityNavHelper.showMain(this)
        })

        mViewModel.onErrorLiveData.observe(this, Observer {
            SnackbarHelper.show(lt_card, it)
        })
    }

    private fun initUi() {
        btn_register.setOnClickListener {
            // Because && short-circuits, password errors are shown only after the e-mail passes
            // the pattern check.
            if (checkedEmail() && checkedPasswords()) {
                val formRegistration = getDataForRegistration()
                mViewModel.register(formRegistration)
            }
        }

        btn_login.setOnClickListener {
            // Combining CLEAR_TASK with NEW_TASK makes LoginActivity the only activity in the
            // task, so Back does not return to this screen.
            startActivity(
                Intent(this, LoginActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    private fun checkedEmail(): Boolean =
            if (Patterns.EMAIL_ADDRESS.matcher(et_email.text.toString()).matches()) true
            else {
                et_email.error = getString(R.string.enter_correct_email)
                false
            }

    private fun checkedPasswords(): Boolean {
        val password = ed_password.text.toString()
        val confirmPassword = tv_password_confirm.text.toString()

        // Passwords shorter than 4 characters are rejected, so "abc" fails and "abcd" passes. The
        // confirmation is compared only once the length is valid, so at most one field shows an
        // error.
        if (password.length < 4) {
            ed_password.error = getString(R.string.not_correct_length_password)
            return false
        }
        if (confirmPassword != password) {
            tv_password_confirm.error = getString(R.string.passwords_not_equals)
            return false
        }

        return true
    }

    // The e-mail also serves as the user name
    private fun getDataForRegistration() =
            RegisterAccountDto(
                    email = et_email.text.toString(),
                    password = ed_password.text.toString(),
                    userName = et_email.text.toString()

            )

}
