/*
 * Shows one project in two swipeable tabs, its details and its proceedings, and lets the user edit
 * or delete it from the toolbar. onViewCreated sets up the toolbar, builds the pager around two
 * child fragments, subscribes to the view model's LiveData and then asks for the project by the id
 * taken from the arguments. Each project result is pushed into both child fragments. Deletion goes
 * through a confirmation dialog; success navigates back and any error message is shown in a
 * snackbar.
 */
package com.bradania.courtcontrol.view.main.projects.overview

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.view.base.OverviewPagerAdapter
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment
import com.bradania.courtcontrol.view.main.proceedings.list.ProceedingsFragment
import com.bradania.courtcontrol.view.main.projects.details.ProjectDetailsFragment
import kotlinx.android.synthetic.main.fragment_proceeding_overview.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProjectOverviewFragment : BaseMainActivityFragment() {
    private val mViewModel: ProjectOverviewViewModel by viewModel()
    // Falls back to "-1" when no project id was passed in the arguments
    private val mProjectId: String by lazy {
        // A value under this key that is not a String also yields the fallback, because the safe
        // cast gives null.
        arguments?.get(PROJECT_ID) as? String ?: "-1"
    }
    /**
     * Both child fragments are created once with this fragment and handed to the pager, so the
     * observer can push data into the same instances the tabs show.
     */
    private val mProceedingsFragment = ProceedingsFragment.create(true)
    private val mProjectDetailsFragment = ProjectDetailsFragment()

    /**
     * Set in initViewPager; reading it before onViewCreated throws.
     */
    private lateinit var mViewPagerAdapter: OverviewPagerAdapter

    companion object {
        private const val PROJECT_ID = "projectId"

        /**
         * A null id leaves the bundle empty, so mProjectId later falls back to "-1".
         */
        fun getBundle(projectId: String?): Bundle = bundleOf().apply { projectId?.let { putString(PROJECT_ID, projectId) } }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_proceeding_overview
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        initViewPager()
        initViewModel()
        // Loading comes last, after initViewModel has attached the observers that receive the
        // result.
        loadData()
    }

    private fun loadData() {
        mViewModel.getProjectDetails(mProjectId)
    }

    private fun initToolbar() {
        mToolbarCommander.apply {
            // Everything is hidden first, then only the back, edit and remove actions this screen
            // uses are turned on.
            hideAll()
            hideBottomBar()
            setToolbarTitle(R.string.project)
            showBtnBack()
            initBtnEdit {
                mNavigator.openProjectEditFragment(mProjectId)
            }
            initBtnRemove {
                onRemoveProjectClicked()
            }
        }
    }

    private fun initViewModel() {
        mViewModel.projectDetailsLiveData.observe(viewLifecycleOwner, Observer { projectDto ->
            mProjectDetailsFragment.updateData(projectDto)
            // A project without proceedings leaves the proceedings tab as it was.
            projectDto.proceedings?.let {
                mProceedingsFragment.updateProceedings(it)
            }
        })
        // Any emission, including the null posted on successful deletion, leaves the screen.
        mViewModel.onRemoveProjectLiveData.observe(viewLifecycleOwner, Observer {
            mNavigator.onBack()
        })
        mViewModel.onErrorLiveData.observe(viewLifecycleOwner, Observer {
            SnackbarHelper.show(requireView(), it)
        })
    }

    private fun initViewPager() {
        mViewPagerAdapter = OverviewPagerAdapter(childFragmentManager).apply {
            replaceFragments(arrayListOf(mProjectDetailsFragment, mProceedingsFragment))
        }
        view_pager.adapter = mViewPagerAdapter
        tab_layout.setupWithViewPager(view_pager)
        // Tab positions follow the list order above: 0 is the details fragment and 1 the
        // proceedings fragment.
        tab_layout.getTabAt(0)?.apply {
            text = getString(R.string.details)
            setIcon(R.drawable.ic_baseline_view_list_24)
        }
        tab_layout.getTabAt(1)?.apply {
            text = getString(R.string.proceedings)
            setIcon(R.drawable.ic_baseline_gavel_24)
        }
    }

    private fun onRemoveProjectClicked() {
        // Removal is requested only from the positive button; cancelling just closes the dialog.
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.ask_remove_project))
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                mViewModel.removeProject(mProjectId)
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.cancel()
            }
            .create()
            .show()
    }
}
