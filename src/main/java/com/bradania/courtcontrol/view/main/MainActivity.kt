package com.bradania.courtcontrol.view.main

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.services.AuthService
import com.bradania.courtcontrol.services.PaymentsService
import com.bradania.courtcontrol.services.ReviewService
import com.bradania.courtcontrol.util.CommonData
import com.bradania.courtcontrol.util.pref.LocalDb
import com.bradania.courtcontrol.view.main.assignments.edit.AssignmentEditFragment
import com.bradania.courtcontrol.view.main.clients.edit.ClientEditFragment
import com.bradania.courtcontrol.view.main.proceedings.edit.ProceedingEditFragment
import com.bradania.courtcontrol.view.main.proceedings.edit.ProceedingEditViewModel
import com.bradania.courtcontrol.view.main.proceedings.list.ProceedingsViewModel
import com.bradania.courtcontrol.view.main.proceedings.overview.ProceedingOverviewViewModel
import com.bradania.courtcontrol.view.main.projects.edit.ProjectEditFragment
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : MainNavigableActivity(), MainToolbarWrapper, FragmentCallbackListener, BottomBarCommander {

    private val mViewModel by viewModel<MainActivityViewModel>()
    private val mProceedingsViewModel by viewModel<ProceedingsViewModel>()
    private val mProceedingEditViewModel by viewModel<ProceedingEditViewModel>()
    private val mProceedingOverviewViewModel by viewModel<ProceedingOverviewViewModel>()
    private val mLocalDb by inject<LocalDb>()
    private val mReviewService by inject<ReviewService>()
    private val mAuthService by inject<AuthService>()
    private val mPaymentsService by inject<PaymentsService>()

    //#############################################################################################
    //region:LIFE CYCLE
    //#############################################################################################
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logFirebaseEvent()
        setContentView(R.layout.activity_main)

        initToolbar()
        initViewModel()
        initBottomNavigation()

        openStartFragment()
        loadData()
        initSessionCount()
        initAppReview()
        initAccountInfo()
    }

    private fun initSessionCount() {
        mLocalDb.sessionCount += 1
    }

    private fun initAppReview() {
        mReviewService.showReviewIfNeed(this)
    }

    //endregion

    //#############################################################################################
    //region:INIT
    //#############################################################################################
    private fun initViewModel() {
        mViewModel.assignmentsUnreadCountLiveData.observe(this, Observer {
            val badge = findViewById<BottomNavigationView>(R.id.bottom_navigation).getOrCreateBadge(R.id.page_assignments)
            updateBadge(badge, it)
        })
        mViewModel.judgmentsUnreadCountLiveData.observe(this, Observer {
            val badge = findViewById<BottomNavigationView>(R.id.bottom_navigation).getOrCreateBadge(R.id.page_judgments)
            updateBadge(badge, it)
        })
        mViewModel.onNeedRefreshLD.observe(this, Observer {
            initAccountInfo()
        })
        mProceedingsViewModel.isNeedShowLimitLayoutLD.observe(this, Observer {
            initAccountInfo()
        })
        mProceedingEditViewModel.proceedingPostEditLiveData.observe(this, Observer {
            mProceedingsViewModel.updateOrCreateProceeding(it, 0)
        })
        mProceedingOverviewViewModel.onRemoveProceedingLiveData.observe(this, Observer {
            value ->
            mProceedingsViewModel.removeProceedingById(value)
        })
    }

    private fun updateBadge(badge: BadgeDrawable, it: Int) {
        if (it > 0) {
            if (!badge.isVisible) {
                badge.isVisible = true
            }
            badge.number = it

        } else {
            badge.isVisible = false
            badge.clearNumber()
        }
    }

    private fun loadData() {
        mViewModel.syncCalendar(this)
        mViewModel.loadAssignmentsUnreadCount()
        mViewModel.loadJudgmentsUnreadCount()
        mViewModel.registerDevice()
        mViewModel.registerPayments()
    }

    private fun initAccountInfo(){
        mAuthService.getAccount()?.let { user ->
            if(user.photoUrl.isNullOrEmpty()) return@let
            findViewById<MainToolbar>(R.id.toolbar).showAccount(user.photoUrl)
        }
        mPaymentsService.isPremiumAccountAsync {
            premium ->
            findViewById<MainToolbar>(R.id.toolbar).setUserProfilePremiumBadgeVisibility(premium)

        }
    }

    private fun initBottomNavigation() {
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.page_assignments -> openFragment(R.id.assignmentsFragment)
                    R.id.page_proceedings -> openFragment(R.id.proceedingsFragment)
                    R.id.page_clients -> openFragment(R.id.clientsFragment)
                    R.id.page_judgments -> openFragment(R.id.judgmentsFragment)
                    R.id.page_projects -> openFragment(R.id.projectsFragment)
                }
                return true }
        })
    }

    private fun initToolbar() {
        findViewById<MainToolbar>(R.id.toolbar).toolbarListener = object: MainToolbar.ToolbarListener {
            override fun onUserProfileClicked() {
                openFragment(R.id.userProfileFragment)
            }

            override fun onBtnBackClicked() {
                onBackPressed()
            }

            override fun onBtnAddClicked() {
                navController?.apply {
                    when (this.currentDestination?.id) {
                        R.id.proceedingsFragment -> {
                            checkOnPremiumStatusByProceedingsLimit {openFragment(R.id.proceedingEditFragment, ProceedingEditFragment.getCreateBundle())}
                        }
                        R.id.clientsFragment -> openFragment(R.id.clientEditFragment, ClientEditFragment.getCreateBundle())
                        R.id.projectsFragment -> openFragment(R.id.projectEditFragment, ProjectEditFragment.getCreateBundle())
                        R.id.assignmentsFragment -> openFragment(R.id.assignmentEditFragment, AssignmentEditFragment.getCreateBundle())
                    }
                }
            }

            override fun onBtnDonateClicked() {
                openFragment(R.id.paymentsFragment)
            }

            override fun onBtnSearchClicked() {
                navController?.apply {
                    when(this.currentDestination?.id){
                        R.id.proceedingsFragment -> {
                            checkOnPremiumStatusByProceedingsLimit {openFragment(R.id.proceedingsSearchFragment)}
                        }
                        R.id.assignmentsFragment -> openFragment(R.id.searchAssignmentsFragment)
                    }
                }
            }
        }
    }

    fun checkOnPremiumStatusByProceedingsLimit(unit: () -> Unit) {
        mViewModel.getTotalProceedingCountAsync {
            count ->
            if(count < CommonData.MAX_PROCEEDINGS_NON_PREMIUM){
                unit()
                return@getTotalProceedingCountAsync
            }
            mPaymentsService.isPremiumAccountAsync {premium ->
                if(premium){
                    unit()
                    return@isPremiumAccountAsync
                }

                AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage(getString(R.string.msg_limit_proceedings))
                    .setPositiveButton(getString(R.string.get_subscription)){
                        dialog, which -> mPaymentsService.buyPremium(this)
                    }.create().show()
            }
        }
    }
    //endregion

    //#############################################################################################
    //region:NAVIGATION
    //#############################################################################################

    private fun openStartFragment() {
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.page_proceedings
    }

    override fun onBackPressed() {
        closeKeyboard()
        navController?.apply {
            when (currentDestination?.id) {
                R.id.assignmentDetailsFragment ->{
                    closeFragment()
                }
                R.id.assignmentEditFragment ->{
                    closeFragment()
                }
                R.id.clientEditFragment ->{
                    closeFragment()
                }
                R.id.clientOverviewFragment ->{
                    closeFragment()
                }
                R.id.judgmentOverviewFragment ->{
                    closeFragment()
                }
                R.id.paymentsFragment ->{
                    closeFragment()
                }
                R.id.proceedingEditFragment ->{
                    closeFragment()
                }
                R.id.proceedingOverviewFragment ->{
                    closeFragment()
                }
                R.id.proceedingsSearchFragment ->{
                    closeFragment()
                }
                R.id.projectEditFragment ->{
                    closeFragment()
                }
                R.id.projectOverviewFragment ->{
                    closeFragment()
                }
                R.id.searchAssignmentsFragment ->{
                    closeFragment()
                }
                R.id.userProfileFragment ->{
                    closeFragment()
                }
                else -> finish()
            }
        } ?: finish()
    }

    //endregion

    //#############################################################################################
    //region:COMMANDS
    //#############################################################################################

    override fun hideAll() {
        findViewById<MainToolbar>(R.id.toolbar).hideAll()
    }

    override fun showUserProfileIcon() {
        findViewById<MainToolbar>(R.id.toolbar).showUserProfileIcon()
    }

    override fun showBtnBack() {
        findViewById<MainToolbar>(R.id.toolbar).showBtnBack()
    }

    override fun setToolbarTitle(text: String) {
        findViewById<MainToolbar>(R.id.toolbar).setTitle(text)
    }

    override fun setToolbarTitle(stringRes: Int) {
        findViewById<MainToolbar>(R.id.toolbar).setTitle(getString(stringRes))
    }

    override fun showBtnAdd() {
        findViewById<MainToolbar>(R.id.toolbar).showBtnAdd()
    }

    override fun initBtnApply(unit: () -> Unit) {
        findViewById<MainToolbar>(R.id.toolbar).initBtnApply(unit)
    }

    override fun setBtnApplyVisibility(visibility: Boolean) {
        findViewById<MainToolbar>(R.id.toolbar).setBtnApplyVisibility(visibility)
    }

    override fun initBtnEdit(unit: () -> Unit) {
        findViewById<MainToolbar>(R.id.toolbar).initBtnEdit(unit)
    }

    override fun initBtnRemove(unit: () -> Unit) {
        findViewById<MainToolbar>(R.id.toolbar).initBtnRemove(unit)
    }

    override fun setBtnEditVisibility(visibility: Boolean) {
        findViewById<MainToolbar>(R.id.toolbar).setBtnEditVisibility(visibility)
    }

    override fun setBtnRemoveVisibility(visibility: Boolean) {
        findViewById<MainToolbar>(R.id.toolbar).setBtnRemoveVisibility(visibility)
    }

    override fun showBtnDonate() {
        findViewById<MainToolbar>(R.id.toolbar).showBtnDonate()
    }

    override fun showBtnSearch() {
        findViewById<MainToolbar>(R.id.toolbar).showBtnSearch()
    }

    override fun getSearchView(): SearchView {
        return findViewById<MainToolbar>(R.id.toolbar).getSearchView()
    }

    override fun invokeReloadAssignmentsUnreadCount() {
        mViewModel.loadAssignmentsUnreadCount()
    }

    override fun invokeReloadJudgmentsUnreadCount() {
        mViewModel.loadJudgmentsUnreadCount()
    }

    override fun hideBottomBar() {
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE
    }

    override fun showBottomBar() {
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.VISIBLE
    }
    //endregion
}
