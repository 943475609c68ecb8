/*
 * Lets a user set a new password with a code: onCreate reads the "emailUser" extra, shows a dialog
 * at once, subscribes to the view model's results and then wires the reset button. A button press
 * validates the two password fields, builds a ResetPasswordDto from the code, email and confirm
 * fields and passes it to ForgetPasswordViewModel.resetPassword. A success result goes to
 * ActivityNavHelper.showMain, and an error message shows as a long toast. Back press returns to
 * LoginActivity in a fresh task.
 */
package com.bradania.courtcontrol.view.forgetpassword

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText

import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.ResetPasswordDto
import com.bradania.courtcontrol.util.ActivityNavHelper
import com.bradania.courtcontrol.view.base.BaseActivity
import com.bradania.courtcontrol.view.login.LoginActivity

import org.koin.androidx.viewmodel.ext.android.viewModel

class ForgetPasswordActivity : BaseActivity() {

    private var email: String? = null
    private val mViewModel: ForgetPasswordViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        // Null when the extra is absent, in which case the email field starts empty.
        email = intent.getStringExtra("emailUser")
        createDialogSendCode()
        initViewModel()
        initUi()
    }

    private fun createDialogSendCode() {
        val dialogBuilder = AlertDialog.Builder(this)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_send_code, null)
        // show() displays the dialog immediately, and the returned AlertDialog is kept so that its
        // own button can close it.
        val alert = dialogBuilder.setView(dialogView).show()
        val okCodeBtn: AppCompatButton = dialogView.findViewById(R.id.btn_send_code)
        okCodeBtn.setOnClickListener {
            alert.dismiss()
        }
    }

    private fun initUi() {
        val userEmailEditText: AppCompatEditText = findViewById(R.id.et_user_email)
        // The field stays editable, and the request later reads its current text rather than this
        // extra.
        userEmailEditText.setText(email)

        val btnReset: AppCompatButton = findViewById(R.id.btn_change_password)

        btnReset.setOnClickListener {
            if (checkedPasswords()) {
                mViewModel.resetPassword(
                    getDataForResetPassword()
                )
            }
        }
    }

    private fun initViewModel() {
        // Each success value leads to the main screen; the LoggedAccountDto itself is not read
        // here.
        mViewModel.resetPasswordLiveData.observe(this, {
            ActivityNavHelper.showMain(this)
        })

        mViewModel.onErrorLiveData.observe(this, {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        })
    }

    private fun checkedPasswords(): Boolean {
        val etNewPassword: AppCompatEditText = findViewById(R.id.et_new_password)
        val newPassword = etNewPassword.text.toString()
        val etConfirmNewPassword: AppCompatEditText = findViewById(R.id.et_confirm_new_password)
        val confirmNewPassword = etConfirmNewPassword.text.toString()
        // Checks run in order and stop at the first failure, so only one field gets an error, e.g.
        // "abc"/"abc" fails on length (3 < 4), while "abcd"/"abce" fails on mismatch.
        return when {
            newPassword.length < 4 -> {
                val et: AppCompatEditText = findViewById(R.id.et_new_password)
                et.error = getString(R.string.not_correct_length_password)
                false
            }
            // Reached only once the new password has at least 4 characters.
            confirmNewPassword != newPassword ->  {
                val et: AppCompatEditText = findViewById(R.id.et_confirm_new_password)
                et.error = getString(R.string.passwords_not_equals)
                false
            }
            else -> {
                true
            }
        }
    }

    private fun getDataForResetPassword(): ResetPasswordDto {
        val etCode: AppCompatEditText = findViewById(R.id.et_code)
        val code = etCode.text.toString()
        val etUserEmail: AppCompatEditText = findViewById(R.id.et_user_email)
        val userEmail = etUserEmail.text.toString()
        val etConfirmNewPassword: AppCompatEditText = findViewById(R.id.et_confirm_new_password)
        // Takes the confirm field, which equals the new password because checkedPasswords passed
        // before this runs.
        val newPassword = etConfirmNewPassword.text.toString()

        return ResetPasswordDto(code, userEmail, newPassword)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super finishes this screen; CLEAR_TASK with NEW_TASK then drops the back stack so that
        // LoginActivity becomes its root.
        super.onBackPressed()
        startActivity(
            Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
