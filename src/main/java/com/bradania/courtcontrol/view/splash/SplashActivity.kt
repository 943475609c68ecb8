/*
 * Shows the splash screen with a fixed version label, then lets the view model pick the next
 * screen. onCreate sets the layout, fills in the label, subscribes to redirectionLiveData and only
 * then starts the load. Each screen value the view model posts is turned into a single
 * ActivityNavHelper call.
 */
package com.bradania.courtcontrol.view.splash

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.util.ActivityNavHelper
import com.bradania.courtcontrol.view.base.BaseActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashActivity : BaseActivity() {

    // region fields
    private val mViewModel: SplashViewModel by viewModel()
    // endregion fields

    // region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before updateUi, because findViewById looks up tv_version in this
        // content view.
        setContentView(R.layout.activity_splash)
        updateUi()
        initViewModel()
        loadData()
    }
    // endregion lifecycle

    // region loaders
    private fun loadData() {
        mViewModel.loadData()
    }
    // endregion loaders

    // region updaters
    private fun updateUi(){
        val versionTv = findViewById<AppCompatTextView>(R.id.tv_version)
        versionTv.text = "v 1.0.46 "
    }
    // endregion updaters

    // region viewmodel
    private fun initViewModel() {
        // The observer is tied to this activity's lifecycle, so posted values reach onRedirection
        // only while the activity is at least started.
        mViewModel.redirectionLiveData.observe(this, Observer{ onRedirection(it) })
    }
    // endregion viewmodel

    // region callbacks
    private fun onRedirection(redirectionScreen: SplashViewModel.ScreenEnum) {
        when(redirectionScreen) {
            SplashViewModel.ScreenEnum.ON_BOARDING -> {
                ActivityNavHelper.showOnBoarding(this)
            }
            SplashViewModel.ScreenEnum.LOGIN -> {
                ActivityNavHelper.showLogin(this)
            }
            SplashViewModel.ScreenEnum.MAIN -> {
                ActivityNavHelper.showMain(this)
            }
        }
    }
    // endregion callbacks
}
