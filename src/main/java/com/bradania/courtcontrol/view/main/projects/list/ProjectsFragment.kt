/*
 * Shows the list of projects by setting up the toolbar and bottom bar, wiring a list adapter to
 * the view model's live data, and then asking the view model to load projects. Tapping a row opens
 * that project's overview, and the adapter's client callback opens a client overview.
 */
package com.bradania.courtcontrol.view.main.projects.list

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProjectsFragment : BaseMainActivityFragment() {

    private val viewModel by viewModel<ProjectsViewModel>()
    private lateinit var projectsAdapter: ProjectsAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        showBottomBar()
        // The adapter must exist before the observers are registered, because the projects
        // observer calls replace on it.
        initRecyclerView()
        initViewModel()
        // Loading starts only after the observers are attached.
        loadData()
    }

    private fun initToolbar() {
        mToolbarCommander.apply {
            hideAll()
            setToolbarTitle(R.string.projects)
            showBtnAdd()
            showUserProfileIcon()
            showBtnDonate()
        }
    }

    private fun loadData() {
        viewModel.loadProjects()
    }

    private fun initViewModel() {
        // Each new list replaces the adapter contents, and the empty-state text is shown only when
        // the list is empty.
        viewModel.projectsLiveData.observe(viewLifecycleOwner, Observer {
            projectsAdapter.replace(it)
            requireView().findViewById<TextView>(R.id.view_if_empty).setVisibility(it.isEmpty())
        })
        viewModel.onErrorLiveData.observe(viewLifecycleOwner, Observer {
            SnackbarHelper.show(requireView(), it)
        })
        // The loading event's value decides whether the progress overlay is visible.
        viewModel.loadingEvent.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<RelativeLayout>(R.id.progress).setVisibility(it)
        })
    }

    private fun initRecyclerView() {
        projectsAdapter = ProjectsAdapter(requireContext())
        // A row tap opens the overview of the tapped project by its id.
        projectsAdapter.setOnItemClickListener { _, item, _, _ ->
            mNavigator.openProjectOverviewFragment(item.id)
        }
        projectsAdapter.setOnClientClickedListener {
            mNavigator.openClientOverviewFragment(it)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_projects).apply {
            layoutManager = LinearLayoutManager(this@ProjectsFragment.context)
            adapter = projectsAdapter
        }
    }

    override fun getLayoutRes() = R.layout.fragment_projects
}
