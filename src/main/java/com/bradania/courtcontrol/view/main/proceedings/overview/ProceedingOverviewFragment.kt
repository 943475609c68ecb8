/*
 * Shows one proceeding as three tabs (details, judgments and assignments) with back, edit and
 * remove actions in the toolbar. onViewCreated resets the toolbar, builds the child fragments for
 * the proceeding id from the arguments, connects them to the pager and tabs, subscribes to the
 * activity-scoped view model, and then asks it to load the proceeding. Loaded data sets the title
 * and the judgments badge. A finished removal leaves the screen and refreshes the activity's
 * unread counters, and errors appear in a snackbar.
 */
package com.bradania.courtcontrol.view.main.proceedings.overview

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.view.base.OverviewPagerAdapter
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment
import com.bradania.courtcontrol.view.main.assignments.list.AssignmentsFragment
import com.bradania.courtcontrol.view.main.judgments.list.JudgmentsFragment
import com.bradania.courtcontrol.view.main.proceedings.details.ProceedingDetailsFragment
import kotlinx.android.synthetic.main.fragment_proceeding_overview.view.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ProceedingOverviewFragment : BaseMainActivityFragment() {

    companion object {

        /**
         * Key under which getBundle stores the id and mProceedingId reads it back.
         */
        private const val PROCEEDING_ID = "proceedingId"

        fun getBundle(proceedingId: String): Bundle {
            val bundle = Bundle()
            bundle.putString(PROCEEDING_ID, proceedingId)
            return bundle
        }

    }

    /**
     * Scoped to the hosting activity, so the view model and its LiveData outlive this fragment's
     * view and can be shared with other fragments of that activity.
     */
    private val mViewModel: ProceedingOverviewViewModel by sharedViewModel(from = { activity as ViewModelStoreOwner })

    private val mProceedingId: String by lazy {
        // Missing arguments or a non-String value yield an empty id, which is still passed on to
        // the child fragments and to loadProceeding.
        arguments?.get(PROCEEDING_ID) as? String ?: ""
    }

    private lateinit var mJudgmentsFragment: JudgmentsFragment
    private lateinit var mProceedingDetailsFragment: ProceedingDetailsFragment
    private lateinit var mViewPagerAdapter: OverviewPagerAdapter
    private lateinit var mAssignmentsFragment: Fragment

    override fun getLayoutRes(): Int = R.layout.fragment_proceeding_overview

    /**
     * initFragments must run before initViewPager, which reads the lateinit fragments; loading
     * starts only after the observers are attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        initFragments()
        hideBottomBar()
        initViewPager()
        initViewModel()
        loadData()
    }

    private fun initFragments() {
        mAssignmentsFragment = AssignmentsFragment.create(mProceedingId)
        mJudgmentsFragment = JudgmentsFragment.create(mProceedingId)
        mProceedingDetailsFragment = ProceedingDetailsFragment.create(mProceedingId)
        // A refresh in the details tab also reloads the judgments list, keeping the two tabs in
        // step.
        mProceedingDetailsFragment.setOnRefreshListener {
            mJudgmentsFragment.loadData()
        }
    }

    private fun initViewPager() {
        mViewPagerAdapter = OverviewPagerAdapter(childFragmentManager)
        // The order of this list fixes tab indexes 0, 1 and 2, which the titles below and the
        // badge in initViewModel rely on.
        mViewPagerAdapter.replaceFragments(arrayListOf(mProceedingDetailsFragment, mJudgmentsFragment, mAssignmentsFragment))
        requireView().view_pager.adapter = mViewPagerAdapter
        // setupWithViewPager builds the tabs from the adapter, so titles and icons can only be set
        // after this call.
        requireView().tab_layout.setupWithViewPager(requireView().view_pager)

        // init titles and icons
        requireView().tab_layout.getTabAt(0)?.apply {
            text = getString(R.string.details)
            setIcon(R.drawable.ic_baseline_gavel_24)
        }
        requireView().tab_layout.getTabAt(1)?.apply {
            text = getString(R.string.judgments)
            setIcon(R.drawable.ic_baseline_description_24)
        }
        requireView().tab_layout.getTabAt(2)?.apply {
            text = getString(R.string.assignments)
            setIcon(R.drawable.ic_baseline_event_24)
        }
    }

    private fun loadData() {
        mViewModel.loadProceeding(mProceedingId)
    }

    private fun initViewModel() {
        mViewModel.proceedingLiveData.observe(viewLifecycleOwner, {
            mToolbarCommander.setToolbarTitle(getString(R.string.proceeding) + " " + it.courtCaseNumber)
            requireView().tab_layout.getTabAt(1)?.apply {
                // Badge on the judgments tab: judgmentNewCount 3 shows "3", and 0 hides the badge.
                orCreateBadge.number = it.judgmentNewCount
                orCreateBadge.isVisible = it.judgmentNewCount > 0
            }
        })
        mViewModel.onErrorLiveData.observe(viewLifecycleOwner, {
            SnackbarHelper.show(requireView(), it)
        })
        mViewModel.onRemoveProceedingLiveData.observe(viewLifecycleOwner, {
            // After a deletion the screen closes, and the activity reloads its unread counters so
            // they reflect the removed proceeding.
            mNavigator.onBack()
            mActivityCommander.invokeReloadAssignmentsUnreadCount()
            mActivityCommander.invokeReloadJudgmentsUnreadCount()
        })
        mViewModel.loadingEvent.observe(viewLifecycleOwner, {
            // Shows or hides the progress view according to the view model's loading state.
            requireView().progress.setVisibility(it)
        })
    }

    private fun initToolbar() {
        // Hides every toolbar control first, then shows only those this screen uses; the title
        // reads "loading" until the proceeding arrives.
        mToolbarCommander.hideAll()
        hideBottomBar()
        mToolbarCommander.showBtnBack()
        mToolbarCommander.setToolbarTitle(resources.getString(R.string.loading))
        mToolbarCommander.initBtnRemove {
            onRemoveProceedingClicked()
        }
        mToolbarCommander.initBtnEdit {
            mNavigator.openProceedingEditFragment(mProceedingId)
        }
    }

    private fun onRemoveProceedingClicked() {
        // Only the positive button issues the deletion; its outcome comes back through
        // onRemoveProceedingLiveData or onErrorLiveData.
        AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.ask_remove_proceeding))
                .setPositiveButton("Так") { _, _ -> mViewModel.removeProceeding(mProceedingId) }
                .setNegativeButton("Відмінити") { dialogInterface, _ -> dialogInterface.cancel() }
                .create().show()
    }


}
