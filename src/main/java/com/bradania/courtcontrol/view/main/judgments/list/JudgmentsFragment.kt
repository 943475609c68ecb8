/*
 * Shows a paged list of judgments, which can be limited to a proceeding id passed through create.
 * The adapter and its click handlers are built in onCreate, before the view exists. onViewCreated
 * then sets up the toolbar, observers and recycler view and asks for the first page. The view
 * model sends either a full list to replace the rows or a page to append, along with errors and
 * the loading state. Each list update also asks the activity to reload the unread count.
 */
package com.bradania.courtcontrol.view.main.judgments.list

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.JudgmentDto
import com.bradania.courtcontrol.api.dtos.Page
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment
import kotlinx.android.synthetic.main.fragment_judgments.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class JudgmentsFragment : BaseMainActivityFragment() {

    /**
     * A missing or non-string argument gives an empty id, and the fragment treats that as the list
     * with no proceeding.
     */
    private val mProceedingId: String
            by lazy { arguments?.get(PROCEEDING_ID) as? String ?: "" }

    private lateinit var mAdapter: JudgmentsAdapter

    private val mViewModel: JudgmentsViewModel by lazy {
        getViewModel<JudgmentsViewModel>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initRecyclerViewAdapter()
    }

    override fun getLayoutRes(): Int = R.layout.fragment_judgments

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar()
        initViewModel()
        initRecyclerView()
        loadData()
    }

    private fun initToolbar() {
        // With a proceeding id the toolbar is left as it is; only the list with no proceeding sets
        // its own title, icons and bottom bar.
        if (mProceedingId.isNotEmpty()) return
        mToolbarCommander.hideAll()
        showBottomBar()
        mToolbarCommander.setToolbarTitle(R.string.judgments)
        mToolbarCommander.showUserProfileIcon()
        mToolbarCommander.showBtnDonate()
    }

    private fun initRecyclerViewAdapter() {
        mAdapter = JudgmentsAdapter(requireContext())
        // The row is marked read locally at once so the marker clears before the view model's
        // update completes; the unread count is refreshed once that update is done.
        mAdapter.setOnItemClickListener { _, item, _, _ ->
            mAdapter.markJudgmentAsRead(item.id)
            mViewModel.markJudgmentAsRead(item.id) { mActivityCommander.invokeReloadJudgmentsUnreadCount() }
            mNavigator.openJudgmentOverviewFragment(item.id, item.docUrl, item.courtCaseNumber)
        }
        mAdapter.setLoadMoreListener {
            // More pages are requested only for the list with no proceeding; with a proceeding id,
            // only the first page is loaded, from loadData.
            if (TextUtils.isEmpty(mProceedingId)) {
                mViewModel.loadJudgmentsPage(mProceedingId)
            }
        }
        mAdapter.setOnClientClickedListener {
            mNavigator.openClientOverviewFragment(it)
        }
        mAdapter.setOnProjectClickedListener {
            mNavigator.openProjectOverviewFragment(it)
        }
    }

    private fun initViewModel() {
        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed,
        // while the adapter created in onCreate stays alive.
        mViewModel.judgmentsLiveData.observe(viewLifecycleOwner, Observer {
            replaceJudgments(it) })

        mViewModel.judgmentsPageLiveData.observe(viewLifecycleOwner, Observer {
            addJudgmentsFromPage(it) })

        mViewModel.onErrorLiveData.observe(viewLifecycleOwner,
            Observer { SnackbarHelper.show(recycler_view, it) })

        mViewModel.loadingEvent.observe(viewLifecycleOwner, Observer {
            progress.setVisibility(it)
        })
    }

    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = mAdapter
    }

    fun loadData() {
        mActivityCommander.invokeReloadJudgmentsUnreadCount()
        // The first page is requested only while the adapter is empty, so a fragment that comes
        // back with its adapter still holding items does not reload them. The unread count is
        // refreshed in both cases.
        if (mAdapter.itemCount == 0) {
            mViewModel.loadJudgmentsPage(mProceedingId)
        }
    }

    private fun replaceJudgments(judgments: List<JudgmentDto>) {
        mAdapter.replace(judgments)
        view_if_empty.setVisibility(judgments.isEmpty())
        mActivityCommander.invokeReloadJudgmentsUnreadCount()
    }

    private fun addJudgmentsFromPage(judgmentsPage: Page<JudgmentDto>) {
        mAdapter.addNewItems(judgmentsPage.items)
        // The empty view follows the total the server reports, so it shows only when there are no
        // judgments at all.
        view_if_empty.setVisibility(judgmentsPage.itemsCount == 0)
        mActivityCommander.invokeReloadJudgmentsUnreadCount()
    }

    companion object {
        private const val PROCEEDING_ID = "PROCEEDING_ID"

        /**
         * The id is stored in the arguments bundle so it survives when the fragment is recreated;
         * mProceedingId reads it back lazily on first use.
         */
        fun create(proceedingId: String): JudgmentsFragment {
            val fragment = JudgmentsFragment()
            val args = Bundle()
            args.putString(PROCEEDING_ID, proceedingId)
            fragment.arguments = args
            return fragment
        }
    }
}
