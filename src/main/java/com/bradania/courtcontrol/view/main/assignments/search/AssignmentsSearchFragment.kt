/*
 * Searches assignments from the toolbar's search field and lists the results. Once the view
 * exists, it subscribes to the view model's loading and result LiveData, sets up the toolbar, then
 * wires the list and search field. Typing and submitting both go through performSearch, which
 * starts a new search in the view model, and the adapter's load-more callback asks for the next
 * page. Each result value is added to the adapter, and a null value clears the list.
 */
package com.bradania.courtcontrol.view.main.assignments.search

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.extension.show
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment
import com.bradania.courtcontrol.view.main.assignments.list.AssignmentsAdapter
import kotlinx.android.synthetic.main.fragment_assignments_search.view.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class AssignmentsSearchFragment : BaseMainActivityFragment() {

    private val mViewModel: AssignmentsSearchViewModel by lazy { getViewModel<AssignmentsSearchViewModel>() }

    private lateinit var mAdapter: AssignmentsAdapter

    private val mSearchView: SearchView by lazy {
        mToolbarCommander.getSearchView()
    }
    /**
     * Bound to the looper of the thread that creates the fragment, so debounced searches run
     * there; the !! throws if that thread has no looper.
     */
    private val mHandler = Handler(Looper.myLooper()!!)

    override fun getLayoutRes(): Int = R.layout.fragment_assignments_search

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are attached before initViews sets the lateinit adapter; this works because
        // LiveData delivers values only once the view lifecycle is started, which comes after
        // onViewCreated returns.
        initViewModel()
        initToolbar()
        initViews()
    }

    private fun initToolbar() {
        mToolbarCommander.run {
            hideAll()
            showBottomBar()
            showBtnBack()
        }
    }

    private fun initViews() {
        initRecyclerView()
        initSearchView()
    }

    private fun initSearchView() {
        mSearchView.show()

        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                performSearch(query)

                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Debounce typing: only the last change within 300 ms triggers a search
                mHandler.removeCallbacksAndMessages(null)
                mHandler.postDelayed({ performSearch(newText) }, 300)

                return false
            }
        })

        // Expands the search field when the screen opens, instead of leaving it collapsed to an
        // icon.
        mSearchView.isIconified = false
    }

    // Searches only once the query is longer than three characters
    internal fun performSearch(query: String?) {
        if (query != null && query.length > 3) {
            mViewModel.searchAssignments(query)
        }
    }

    private fun initRecyclerView() {
        val context = requireContext()

        mAdapter = AssignmentsAdapter(context).apply {
            setOnItemClickListener { _, item, _, _ ->
                mNavigator.openAssignmentDetailsFragment(item.id)
            }
            // Pages onward from the query last passed to searchAssignments, not the text currently
            // in the field.
            setLoadMoreListener {
                mViewModel.loadMore()
            }
        }

        requireView().recycler_view.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }

    private fun initViewModel() {
        mViewModel.loadingEvent.observe(viewLifecycleOwner, {
            requireView().progress.setVisibility(it)
        })

        mViewModel.assignmentsLiveData.observe(viewLifecycleOwner, {
            if (it == null) {
                mAdapter.replace(emptyList())
                // Hides the empty view while a new search is pending, so "no results" does not
                // flash before its first page arrives.
                requireView().view_if_empty.setVisibility(false)
            } else {
                // Each value holds every page loaded so far, and rows not yet listed are appended;
                // an empty first page shows the empty view.
                mAdapter.addNewItems(it)
                requireView().view_if_empty.setVisibility(it.isEmpty())
            }
        })
    }
}
