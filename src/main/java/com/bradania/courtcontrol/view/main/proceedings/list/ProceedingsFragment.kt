/*
 * Shows a paged list of proceedings from a view model shared with the activity, and opens details,
 * client or project screens when a row or link is tapped. onViewCreated fixes the order of setup:
 * the adapter is built before the view model observers and the recycler view use it, and a list
 * pushed earlier through updateProceedings is shown again once the views exist. In nested mode the
 * host supplies the list, so toolbar setup, the first page load and the premium-conditions refresh
 * on resume are skipped. View model observers drive the empty-state view, the limit layout, the
 * progress indicator and error snackbars.
 */
package com.bradania.courtcontrol.view.main.proceedings.list

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.extension.argument
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.services.PaymentsService
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment

import kotlinx.android.synthetic.main.fragment_proceedings.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import timber.log.Timber

class ProceedingsFragment : BaseMainActivityFragment() {

    override fun getLayoutRes() = R.layout.fragment_proceedings
    /**
     * Scoped to the hosting activity, so other fragments in the same activity work on the same
     * ProceedingsViewModel state.
     */
    private val mViewModel by sharedViewModel<ProceedingsViewModel>()
    private val mPaymentsService by inject<PaymentsService>()

    // In nested mode the fragment skips its own toolbar setup and data loading
    private val mNestedMode by argument(NESTED_MODE, false)
    private lateinit var mAdapter: ProceedingsAdapter
    // The last list handed to updateProceedings, shown again when the view is created
    private var mGivenProceedings: List<ProceedingDto>? = null

    companion object {
        private const val NESTED_MODE = "NESTED_MODE"

        /**
         * The flag goes into arguments so it survives fragment recreation; mNestedMode reads it
         * back with false as the default.
         */
        fun create(nestedMode: Boolean = false) = ProceedingsFragment().apply {
            arguments = Bundle().apply {
                putBoolean(NESTED_MODE, nestedMode)
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.i("OnViewCreated")
        initViews()
        // Must come before initViewModel and initRecyclerView, which both use the lateinit
        // mAdapter and would throw if it were not yet set.
        initRecyclerViewAdapter()
        initToolbar()
        initViewModel()
        initRecyclerView()
        // Shows a list given before the view existed; in nested mode this is the only initial
        // data, because loadData returns early.
        mGivenProceedings?.let { updateProceedings(it) }
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // Outside nested mode, premium conditions are reloaded every time the screen comes back to
        // the foreground, not only when it is first created.
        if (mNestedMode) return
        mViewModel.loadPremiumConditions()
    }

    private fun initViews() {
        btn_buy.setOnClickListener {
            mPaymentsService.buyPremium(requireActivity())
        }
    }

    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = mAdapter
    }

    private fun loadData() {
        if (mNestedMode) return
        mViewModel.loadNextProceedingPage()
    }

    private fun initRecyclerViewAdapter() {
        mAdapter = ProceedingsAdapter(requireContext())
        mAdapter.run {
            setOnItemClickListener { _, item, _, _ ->
                mNavigator.openProceedingDetailsFragment(item.id)
            }
            setOnItemLongClickListener { }
            setOnClientClickedListener {
                mNavigator.openClientOverviewFragment(it)
            }
            setOnProjectClickedListener {
                mNavigator.openProjectOverviewFragment(it)
            }
            // Takes no page argument, so the view model keeps track of which page comes next.
            setLoadMoreListener {
                Timber.i("Load more...")
                mViewModel.loadNextProceedingPage()
            }
        }
    }

    private fun initViewModel() {
        mViewModel.apply {
            // Bound to viewLifecycleOwner, so observers are dropped when the view is destroyed and
            // are not duplicated when onViewCreated runs again.
            proceedingsLiveEvent.observe(viewLifecycleOwner, Observer {
                Timber.i("New data. Count: ${it.size}")
                // Each emission replaces the whole adapter list rather than appending to it.
                mAdapter.replace(it)
                view_if_empty.setVisibility(it.isEmpty())
            })

            isNeedShowLimitLayoutLD.observe(viewLifecycleOwner, Observer {
                lt_limit.setVisibility(it)
            })

            onErrorLiveData.observe(viewLifecycleOwner, Observer {
                SnackbarHelper.show(requireView(), it)
            })
            loadingEvent.observe(viewLifecycleOwner, Observer<Boolean> {
                progress.setVisibility(it)
            })
        }
    }

    private fun initToolbar() {
        if (mNestedMode) return
        mToolbarCommander.run {
            hideAll()
            showBottomBar()
            setToolbarTitle(R.string.proceedings)
            showBtnAdd()
            showUserProfileIcon()
            showBtnDonate()
            showBtnSearch()
        }
    }

    /**
     * Replaces the whole list, not appending; an empty list shows the empty-state view. A list given
     * before the view exists is shown once it is created.
     */
    fun updateProceedings(proceedings: List<ProceedingDto>) {
        mGivenProceedings = proceedings
        // Before onViewCreated or after the view is destroyed, the synthetic views are gone and
        // mAdapter may be unset, so the list is only stored for onViewCreated to show.
        if (view == null) return
        mAdapter.replace(proceedings)
        view_if_empty.setVisibility(proceedings.isEmpty())
    }

}
