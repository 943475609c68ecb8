/*
 * Switches the app between its top-level screens. The three Activity-based methods start the
 * target screen and then finish the caller, so Back does not return to it. The login route accepts
 * any Context and resets the task instead.
 */
package com.bradania.courtcontrol.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.bradania.courtcontrol.view.login.LoginActivity
import com.bradania.courtcontrol.view.main.MainActivity
import com.bradania.courtcontrol.view.onboard.OnBoardingActivity
import com.bradania.courtcontrol.view.register.RegisterActivity

object ActivityNavHelper {
    fun showOnBoarding(activity: Activity) {
        activity.startActivity(Intent(activity, OnBoardingActivity::class.java))
        activity.finish()
    }

    fun showRegistration(activity: Activity) {
        activity.startActivity(Intent(activity, RegisterActivity::class.java))
        activity.finish()
    }

    fun showMain(activity: Activity) {
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }

    fun showLogin(context: Context) {
        with(Intent(context, LoginActivity::class.java)) {
            // NEW_TASK lets a non-Activity context start the screen; together with CLEAR_TASK,
            // every activity already in the task is removed and login becomes the task's root.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(this)
        }
    }
}
