/*
 * Shows one judgment in two swipeable tabs, the decision text and its details, on a screen with a
 * back button and no bottom bar. The judgment id, document URL and court case number arrive as
 * arguments written by getBundle. The details tab is built from the URL and case number, while the
 * text tab gets the judgment number once the view model has fetched the judgment by id. Errors
 * appear as a snackbar, and loading events drive the progress view.
 */
package com.bradania.courtcontrol.view.main.judgments.overview

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.view.base.OverviewPagerAdapter
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment
import com.bradania.courtcontrol.view.main.judgments.details.JudgmentDetailsFragment
import com.bradania.courtcontrol.view.main.judgments.details.JudgmentTextFragment
import com.google.android.material.tabs.TabLayout

import org.koin.androidx.viewmodel.ext.android.viewModel

class JudgmentOverviewFragment : BaseMainActivityFragment() {
    private val mViewModel: JudgmentOverviewViewModel by viewModel()
    private lateinit var mViewPagerAdapter: OverviewPagerAdapter
    private lateinit var mJudgmentDetailsFragment: Fragment
    /**
     * Created together with the fragment, so the view-model observer can pass it data whenever the
     * judgment arrives.
     */
    private val mJudgmentTextFragment = JudgmentTextFragment()
    /**
     * A missing or non-string argument falls back to "-1", which is still sent to getJudgment.
     */
    private val mJudgmentId: String by lazy {
        arguments?.get(JUDGMENT_ID) as? String
            ?: "-1"
    }
    private val mDocUrl: String by lazy {
        arguments?.get(DOC_URL) as? String ?: ""
    }
    private val mCourtCaseNumber: String by lazy {
        arguments?.get(COURT_CASE_NUMBER) as? String ?: ""
    }

    override fun getLayoutRes(): Int = R.layout.fragment_judgment_overview

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        hideBottomBar()
        // initFragments must run before initViewPager, which reads the lateinit
        // mJudgmentDetailsFragment and would otherwise throw UninitializedPropertyAccessException.
        initFragments()
        initViewPager()
        initViewModel()
        loadData()
    }

    private fun initToolbar() {
        mToolbarCommander.hideAll()
        mToolbarCommander.showBtnBack()
        mToolbarCommander.setToolbarTitle(R.string.judgments)
    }

    private fun initViewPager() {
        mViewPagerAdapter = OverviewPagerAdapter(childFragmentManager)
        // List order sets the tab positions, text at 0 and details at 1, matching the titles and
        // icons assigned below.
        mViewPagerAdapter.replaceFragments(
            arrayListOf(
                mJudgmentTextFragment,
                mJudgmentDetailsFragment
            )
        )
        requireView().findViewById<ViewPager>(R.id.view_pager).apply {
            adapter = mViewPagerAdapter
        }
        requireView().findViewById<TabLayout>(R.id.tab_layout).apply {
            setupWithViewPager(requireView().findViewById(R.id.view_pager))
            // setupWithViewPager has just created one tab per adapter page, so these lookups find
            // tabs; ?.let skips any position that has none.
            getTabAt(0)?.let {
                it.text = getString(R.string.text_of_decision)
                it.setIcon(R.drawable.ic_baseline_description_24)
            }
            getTabAt(1)?.let {
                it.text = getString(R.string.details)
                it.setIcon(R.drawable.ic_baseline_gavel_24)
            }
        }
    }

    private fun initFragments() {
        mJudgmentDetailsFragment = JudgmentDetailsFragment.create(mDocUrl, mCourtCaseNumber)
    }

    private fun initViewModel() {
        mViewModel.mJudgment.observe(viewLifecycleOwner, Observer {
            mJudgmentTextFragment.updateData(it.judgmentNumber)
        })

        mViewModel.onErrorLiveData.observe(viewLifecycleOwner, Observer {
            SnackbarHelper.show(requireView(), it)
        })

        mViewModel.loadingEvent.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<RelativeLayout>(R.id.progress).setVisibility(it)
        })
    }

    private fun loadData() {
        mActivityCommander.invokeReloadJudgmentsUnreadCount()
        mViewModel.getJudgment(mJudgmentId)
    }

    companion object {
        private const val JUDGMENT_ID = "judgmentId"
        private const val DOC_URL = "docUrl"
        private const val COURT_CASE_NUMBER = "courtCaseNumber"
        /**
         * Null values are left out of the bundle, so the lazy readers above fall back to their
         * defaults.
         */
        fun getBundle(judgmentId: String?, docUrl: String?, courtCaseNumber: String?): Bundle {
            val bundle = Bundle()
            if (judgmentId != null) {
                bundle.putString(JUDGMENT_ID, judgmentId)
            }
            if (docUrl != null) {
                bundle.putString(DOC_URL, docUrl)
            }
            if (courtCaseNumber != null) {
                bundle.putString(COURT_CASE_NUMBER, courtCaseNumber)
            }
            return bundle
        }
    }
}
