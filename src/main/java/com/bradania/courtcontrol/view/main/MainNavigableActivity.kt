/*
 * Hosts the app's main navigation: every open…Fragment request from MainActivityNavigator is
 * turned into a call to openFragment, which pairs a destination id with an argument Bundle from
 * the target fragment's companion helpers and hands both to the NavController. The NavController
 * is looked up lazily from the nav host view, so navigation must only happen once the activity's
 * layout containing that host has been set. Back handling is shared: onBack and the system back
 * button both end in onBackPressed, which also closes the keyboard.
 */
package com.bradania.courtcontrol.view.main

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.view.base.BaseActivity
import com.bradania.courtcontrol.view.base.MainActivityNavigator
import com.bradania.courtcontrol.view.main.assignments.details.AssignmentDetailsFragment
import com.bradania.courtcontrol.view.main.clients.edit.ClientEditFragment
import com.bradania.courtcontrol.view.main.clients.overview.ClientOverviewFragment
import com.bradania.courtcontrol.view.main.judgments.overview.JudgmentOverviewFragment
import com.bradania.courtcontrol.view.main.proceedings.edit.ProceedingEditFragment
import com.bradania.courtcontrol.view.main.proceedings.overview.ProceedingOverviewFragment
import com.bradania.courtcontrol.view.main.projects.edit.ProjectEditFragment
import com.bradania.courtcontrol.view.main.projects.overview.ProjectOverviewFragment

abstract class MainNavigableActivity : BaseActivity(), MainActivityNavigator {

    companion object {
        /**
         * Sentinel id for activities without a nav host; when navControllerLayoutRes equals it,
         * navController is null and every navigation call silently does nothing.
         */
        const val EMPTY_NAV_CONTROLLER_RES_ID = -1
    }

    private val navControllerLayoutRes: Int
        @IdRes
        get() = R.id.nav_host_fragment


    /**
     * Resolved on first access only; Navigation.findNavController throws if no NavController is
     * attached to that view id yet, so touching this before the layout is set fails.
     */
    protected val navController: NavController? by lazy {
        if (navControllerLayoutRes == EMPTY_NAV_CONTROLLER_RES_ID) {
            null
        } else {
            Navigation.findNavController(this, navControllerLayoutRes)
        }
    }

    protected fun openFragment(@IdRes nextFragmentRes: Int, data: Bundle? = null) {
        // Runs before every navigation, including calls that end up doing nothing because
        // navController is null.
        logFirebaseEvent()
        // The same four default animations are applied to every destination, both when pushing it
        // and when it is later popped.
        val options = NavOptions.Builder()
            .setEnterAnim(R.anim.nav_default_enter_anim)
            .setExitAnim(R.anim.nav_default_exit_anim)
            .setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
            .setPopExitAnim(R.anim.nav_default_pop_exit_anim)
            .build()
        // A null data Bundle means the destination receives no arguments, as with
        // openProceedingsFragment.
        navController?.navigate(nextFragmentRes, data, options)
    }

    fun closeFragment() {
        // Returns to the previous destination on the NavController back stack; a no-op when there
        // is no controller.
        navController?.popBackStack()
    }

    override fun onBack() {
        // Routes toolbar or in-screen back requests through the same path as the hardware back
        // button.
        onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super, so the keyboard is closed even though the fragment or activity may
        // already have been popped.
        closeKeyboard()
    }

    //region navigation logic

    override fun openProceedingDetailsFragment(proceedingId: String) {
        openFragment(
            R.id.proceedingOverviewFragment, ProceedingOverviewFragment.getBundle(
                proceedingId
            )
        )
    }

    override fun openAssignmentDetailsFragment(assignmentId: String) {
        openFragment(
            R.id.assignmentDetailsFragment,
            AssignmentDetailsFragment.getBundle(assignmentId)
        )
    }

    override fun openJudgmentOverviewFragment(
        judgmentId: String,
        docUrl: String,
        courtCaseNumber: String
    ) {
        openFragment(
            R.id.judgmentOverviewFragment,
            JudgmentOverviewFragment.getBundle(judgmentId, docUrl, courtCaseNumber)
        )
    }

    override fun openProjectOverviewFragment(projectId: String) {
        openFragment(
            R.id.projectOverviewFragment,
            ProjectOverviewFragment.getBundle(projectId)
        )
    }

    override fun openProjectEditFragment(projectId: String) {
        openFragment(
            R.id.projectEditFragment,
            ProjectEditFragment.getEditBundle(projectId)
        )
    }

    override fun openProceedingEditFragment(proceedingId: String) {
        // Shares the proceedingEditFragment destination with openProceedingCreateFragment; only
        // the bundle (edit by id vs. create with a court case number) tells the fragment which
        // mode to run in.
        openFragment(
            R.id.proceedingEditFragment,
            ProceedingEditFragment.getEditBundle(proceedingId)
        )
    }

    override fun openProceedingCreateFragment(courtCaseNumber: String) {
        openFragment(
            R.id.proceedingEditFragment,
            ProceedingEditFragment.getCreateBundle(courtCaseNumber)
        )
    }

    override fun openProceedingsFragment() {
        openFragment(R.id.proceedingsFragment)
    }

    override fun openClientOverviewFragment(clientId: String) {
        openFragment(
            R.id.clientOverviewFragment,
            ClientOverviewFragment.getBundle(clientId)
        )
    }

    override fun openClientEditFragment(clientId: String) {
        openFragment(
            R.id.clientEditFragment,
            ClientEditFragment.getEditBundle(clientId)
        )
    }
    //endregion
}
