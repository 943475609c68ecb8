/*
 * Edits an existing proceeding or creates a new one, with the mode and starting values taken from
 * the argument bundle that the companion builders produce. On view creation it sets up views and
 * toolbar, subscribes to the shared view model's LiveData, attaches the spinner adapters, and then
 * starts loading. Loaded data fills the form, and mEditingProceeding holds the loaded proceeding
 * so that both spinners can select its client and project. Apply builds a ProceedingDto from the
 * form and sends it to the view model. When a save succeeds, the fragment goes back and refreshes
 * the unread counts.
 */
package com.bradania.courtcontrol.view.main.proceedings.edit

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.extension.focusAndShowKeyboard
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment
import com.bradania.courtcontrol.view.main.ClientSpinnerAdapter
import com.bradania.courtcontrol.view.main.ProjectSpinnerAdapter
import kotlinx.android.synthetic.main.fragment_proceeding_edit.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.UUID

class ProceedingEditFragment : BaseMainActivityFragment() {

    companion object {
        private const val PROCEEDING_ID = "proceedingId"
        private const val COURT_CASE_NUMBER = "courtCaseNumber"
        private const val EDIT_MODE = "editMode"

        /**
         * Edit bundles carry no court case number, so the field is filled only from the loaded
         * proceeding.
         */
        fun getEditBundle(proceedingId: String) =
            Bundle().apply {
                putString(PROCEEDING_ID, proceedingId)
                putBoolean(EDIT_MODE, true)
            }

        /**
         * An empty default means the number field is left blank, because loadData only sets
         * non-empty values.
         */
        fun getCreateBundle(courtCaseNumber: String = "") =
            Bundle().apply {
                putBoolean(EDIT_MODE, false)
                putString(COURT_CASE_NUMBER, courtCaseNumber)
            }
    }

    private val mViewModel by sharedViewModel<ProceedingEditViewModel>()
    private val mProceedingId: String by lazy {
        // Returns "" when arguments are missing or the value is not a String, which is the case
        // for every create bundle.
        arguments?.get(PROCEEDING_ID) as? String ?: ""
    }
    private val mCourtCaseNumber: String by lazy {
        arguments?.get(COURT_CASE_NUMBER) as? String ?: ""
    }
    private val mEditMode: Boolean by lazy {
        // With no arguments, the fragment falls back to create mode.
        arguments?.get(EDIT_MODE) as? Boolean ?: false
    }
    /**
     * Stays null in create mode, and in edit mode until proceedingBeforeEditLiveData emits.
     */
    private var mEditingProceeding: ProceedingDto? = null
    private val mSpinnerClientAdapter = ClientSpinnerAdapter()
    private val mSpinnerProjectAdapter = ProjectSpinnerAdapter()

    override fun getLayoutRes(): Int = R.layout.fragment_proceeding_edit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered in initViewModel before loadData starts any request.
        initViews()
        initToolbar()
        hideBottomBar()
        initViewModel()
        initSpinners()
        loadData()
    }

    private fun initViews() {
        ed_court_case_number.focusAndShowKeyboard()
    }

    private fun initSpinners() {
        spinner_client.adapter = mSpinnerClientAdapter
        spinner_project.adapter = mSpinnerProjectAdapter
    }

    private fun loadData() {
        if (mEditMode) {
            mViewModel.loadProceeding(mProceedingId)
        } else {
            // No proceeding load runs in create mode, so the card is shown directly; in edit mode,
            // loadingEvent toggles it instead.
            lt_card.setVisibility(true)
            if (mCourtCaseNumber.isNotEmpty()) {
                ed_court_case_number.setText(mCourtCaseNumber)
            }
        }
        mViewModel.loadClients()
        mViewModel.loadProjects()
    }

    private fun initViewModel() {
        mViewModel.proceedingBeforeEditLiveData.observe(viewLifecycleOwner, Observer {
            mEditingProceeding = it
            updateUi()
        })
        mViewModel.proceedingPostEditLiveData.observe(viewLifecycleOwner, Observer {
            mNavigator.onBack()
            mActivityCommander.invokeReloadAssignmentsUnreadCount()
            mActivityCommander.invokeReloadJudgmentsUnreadCount()
        })
        mViewModel.loadingEvent.observe(viewLifecycleOwner, Observer { isLoading ->
            progress.setVisibility(isLoading)
            lt_card.setVisibility(!isLoading)
            mToolbarCommander.setBtnApplyVisibility(!isLoading)
        })
        mViewModel.onErrorLiveData.observe(viewLifecycleOwner, Observer { error ->
            SnackbarHelper.show(requireView(), error)
        })
        mViewModel.clientsLiveData.observe(viewLifecycleOwner, Observer {
            mSpinnerClientAdapter.updateItems(it)
            // The selection is reapplied here so it is correct whether the client list or the
            // proceeding arrives first.
            updateClientSpinner()
        })
        mViewModel.projectsLiveData.observe(viewLifecycleOwner, Observer {
            mSpinnerProjectAdapter.updateItems(it)
            updateProjectSpinner()
        })
    }

    // Selects the project of the proceeding being edited, or none if it is not in the list
    private fun updateProjectSpinner() {
        // In create mode the wanted id is null, so the first null entry or entry with a null id is
        // selected if there is one.
        spinner_project.setSelection(
            mSpinnerProjectAdapter.items
                .indexOf(
                    mSpinnerProjectAdapter.items
                        .firstOrNull { it?.id == mEditingProceeding?.projectId }
                )
        )
    }

    // Selects the client of the proceeding being edited, or none if it is not in the list
    private fun updateClientSpinner() {
        spinner_client.setSelection(
            mSpinnerClientAdapter.items
                .indexOf(
                    mSpinnerClientAdapter.items
                        .firstOrNull { it?.id == mEditingProceeding?.clientId }
                )
        )
    }

    private fun updateUi() {
        // The stored proceeding's number and info replace the field contents, and then both
        // spinners are reselected.
        ed_court_case_number.setText(mEditingProceeding?.courtCaseNumber)
        ed_proceeding_info.setText(mEditingProceeding?.info)
        updateClientSpinner()
        updateProjectSpinner()
    }

    private fun initToolbar() {
        mToolbarCommander.hideAll()
        mToolbarCommander.showBtnBack()
        mToolbarCommander.initBtnApply { onBtnApplyClicked() }
        mToolbarCommander.setToolbarTitle(R.string.proceedings)
    }

    private fun onBtnApplyClicked() {
        val courtCaseNumber = ed_court_case_number.text.toString()
        val proceedingInfo = ed_proceeding_info.text.toString()
        // The id may be null, and a null id is passed unchanged into the DTO.
        val clientId = mSpinnerClientAdapter.getItem(spinner_client.selectedItemPosition)?.id
        val projectId = mSpinnerProjectAdapter.getItem(spinner_project.selectedItemPosition)?.id
        if (mEditMode) {
            // If the proceeding has not loaded yet, pressing apply sends nothing. Otherwise the id
            // and the client and project objects are kept from the loaded version, while the ids
            // come from the spinners.
            mEditingProceeding?.let {
                mViewModel.updateProceeding(
                    ProceedingDto(
                        it.id,
                        courtCaseNumber,
                        proceedingInfo,
                        it.client,
                        it.project,
                        clientId,
                        projectId
                    )
                )
            }
        } else {
            // New proceedings get a random UUID string as their id before they are sent for
            // creation.
            val id = UUID.randomUUID().toString()
            mViewModel.createProceeding(
                ProceedingDto(
                    id,
                    courtCaseNumber,
                    proceedingInfo,
                    clientId = clientId,
                    projectId = projectId
                )
            )
        }
    }
}
