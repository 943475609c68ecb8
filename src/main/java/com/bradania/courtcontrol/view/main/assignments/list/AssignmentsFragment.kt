/*
 * Shows a list of assignments, either all of the user's assignments or only those of one
 * proceeding when created through create with a non-empty id. onViewCreated configures the
 * toolbar, builds the adapter, subscribes to the view model's LiveData and then requests the data.
 * Each list that arrives replaces the adapter contents, toggles the empty-state view and asks the
 * activity to refresh the unread counter. Tapping a row marks it read and opens its details, while
 * client and project taps open those overviews.
 */
package com.bradania.courtcontrol.view.main.assignments.list

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.AssignmentDto
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment
import kotlinx.android.synthetic.main.fragment_assignments.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class AssignmentsFragment : BaseMainActivityFragment() {

    private lateinit var mAdapter: AssignmentsAdapter

    private val mViewModel: AssignmentsViewModel by viewModel()

    /**
     * A missing or non-string argument falls back to "", which both initToolbar and
     * loadAssignments treat as the all-assignments case.
     */
    private val mProceedingId: String by lazy { arguments?.get(PROCEEDING_ID) as? String ?: "" }

    override fun getLayoutRes() = R.layout.fragment_assignments

    companion object {
        private const val PROCEEDING_ID = "PROCEEDING_ID"

        fun create(proceedingId: String): AssignmentsFragment {
            val fragment = AssignmentsFragment()
            val args = Bundle()
            args.putString(PROCEEDING_ID, proceedingId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar()
        // The adapter must exist before the observers are attached, because showAssignments writes
        // into mAdapter as soon as data is delivered.
        initRecyclerView()
        initViewModel()
        // Loading runs last, once the observers can receive the result, the error and the progress
        // state.
        loadData()
    }

    private fun loadData() {
        mViewModel.loadAssignments(mProceedingId)
    }

    private fun showAssignments(assignments: List<AssignmentDto>) {
        mAdapter.replace(assignments)
        view_if_empty.setVisibility(assignments.isEmpty())
        // This runs for every delivered list, including an empty one.
        mActivityCommander.invokeReloadAssignmentsUnreadCount()
    }

    private fun initRecyclerView() {
        mAdapter = AssignmentsAdapter(requireContext())
        mAdapter.setOnItemClickListener { _, item, _, _ ->
            run {
                // The mark-as-read request is not awaited, so navigation happens at once, whatever
                // the request's outcome.
                mViewModel.markAssignmentAsRead(item.id)
                mNavigator.openAssignmentDetailsFragment(item.id)
            }
        }

        mAdapter.setOnClientClickedListener {
            mNavigator.openClientOverviewFragment(it)
        }

        mAdapter.setOnProjectClickedListener {
            mNavigator.openProjectOverviewFragment(it)
        }

        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = mAdapter
    }

    private fun initViewModel() {
        mViewModel.assignmentsLiveData.observe(viewLifecycleOwner, Observer {
            showAssignments(it)
        })
        mViewModel.onErrorLiveData.observe(viewLifecycleOwner, Observer {
            SnackbarHelper.show(recycler_view, it)
        })
        mViewModel.loadingEvent.observe(viewLifecycleOwner, Observer {
            progress.setVisibility(it)
        })
    }

    private fun initToolbar() {
        // When the fragment is shown for a proceeding, the toolbar and bottom bar are left as they
        // are and only the top-level list sets them up.
        if (mProceedingId.isNotEmpty()) return
        mToolbarCommander.hideAll()
        showBottomBar()
        mToolbarCommander.setToolbarTitle(R.string.assignments)
        mToolbarCommander.showUserProfileIcon()
        mToolbarCommander.showBtnAdd()
        mToolbarCommander.showBtnDonate()
        mToolbarCommander.showBtnSearch()
    }
}
