package com.bradania.courtcontrol.view.onboard

import android.os.Bundle
import com.bradania.courtcontrol.util.ActivityNavHelper
import com.bradania.courtcontrol.view.base.BaseActivity

/**
 * First-run screen; it has no pages of its own yet and goes straight on to login, which clears
 * this screen from the task.
 */
class OnBoardingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The call comes after super.onCreate, so the activity is fully created before login
        // replaces it.
        ActivityNavHelper.showLogin(this)
    }
}
