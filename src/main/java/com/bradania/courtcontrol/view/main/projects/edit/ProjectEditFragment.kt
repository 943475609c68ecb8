/*
 * Lets the user either create a new project or edit an existing one, depending on the bundle built
 * by getEditBundle or getCreateBundle. onViewCreated sets up the toolbar, hides the bottom bar and
 * subscribes to the view model before loading data, so the observers are in place before any
 * result arrives. In edit mode the project is fetched and fills the form. On apply, the form text
 * becomes a ProjectDto that is sent to create or update. A finished save shows a snackbar and
 * navigates back.
 */
package com.bradania.courtcontrol.view.main.projects.edit

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.ProjectDto
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment

import java.util.UUID

import org.koin.androidx.viewmodel.ext.android.viewModel

class ProjectEditFragment : BaseMainActivityFragment() {
    private val mViewModel: ProjectEditViewModel by viewModel()

    private var mEditingProject: ProjectDto? = null
    /**
     * Read once on first use; a missing or non-String argument gives "", as in create mode, where
     * getCreateBundle puts no id.
     */
    private val mProjectId: String by lazy { arguments?.get(PROJECT_ID) as? String ?: ""}
    /**
     * A missing flag means create mode.
     */
    private val mEditMode: Boolean by lazy { arguments?.get(EDIT_MODE) as? Boolean ?: false}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        hideBottomBar()
        initViewModel()
        loadData()
    }

    private fun loadData() {
        // In create mode nothing needs loading, so the card is shown at once; in edit mode its
        // visibility is left to the loadingEvent observer.
        if(mEditMode) mViewModel.loadProject(mProjectId)
        else requireView().findViewById<ConstraintLayout>(R.id.lt_card).setVisibility(true)
    }

    private fun initViewModel() {
        with(mViewModel) {
            editProjectLiveData.observe(viewLifecycleOwner, Observer {
                // Kept so the apply handler can reuse the loaded project's id.
                mEditingProject = it
                requireView().findViewById<AppCompatEditText>(R.id.ed_project_name).setText(mEditingProject?.name)
                requireView().findViewById<AppCompatEditText>(R.id.ed_project_info).setText(mEditingProject?.info)
            })

            projectEndLiveData.observe(viewLifecycleOwner, Observer {
                SnackbarHelper.show(requireView(), getString(R.string.operation_success))
                mNavigator.onBack()
            })
            // While loading is true, the progress view shows and both the card and the apply
            // button are hidden; when it is false, the reverse holds.
            loadingEvent.observe(viewLifecycleOwner, Observer {
                requireView().findViewById<RelativeLayout>(R.id.progress).setVisibility(it)
                requireView().findViewById<ConstraintLayout>(R.id.lt_card).setVisibility(!it)
                mToolbarCommander.setBtnApplyVisibility(!it)
            })
        }
    }

    private fun initToolbar() {
        with(mToolbarCommander) {
            hideAll()
            showBtnBack()
            initBtnApply { onBtnApplyClicked() }
            setToolbarTitle(R.string.projects)
        }
    }

    private fun onBtnApplyClicked() {
        val name = requireView().findViewById<AppCompatEditText>(R.id.ed_project_name).text.toString()
        val info = requireView().findViewById<AppCompatEditText>(R.id.ed_project_info).text.toString()
        if(mEditMode) {
            // Takes the id from the loaded project, not from mProjectId; if apply runs before the
            // load has delivered, the id is "".
            val id = mEditingProject?.id ?: ""
            val dto = ProjectDto(id, name, info)
            mViewModel.updateProject(dto)
        } else {
            // A new project gets a random UUID string as its id.
            val newId = UUID.randomUUID().toString()
            val dto = ProjectDto(newId, name, info)
            mViewModel.createProject(dto)
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_project_edit

    companion object {
        private const val PROJECT_ID = "projectId"
        private const val EDIT_MODE = "editMode"

        fun getEditBundle(projectId: String): Bundle {
            return Bundle().apply {
                putString(PROJECT_ID, projectId)
                putBoolean(EDIT_MODE, true)
            }
        }
        fun getCreateBundle(): Bundle {
            return Bundle().apply {
                putBoolean(EDIT_MODE, false)
            }
        }
    }
}
