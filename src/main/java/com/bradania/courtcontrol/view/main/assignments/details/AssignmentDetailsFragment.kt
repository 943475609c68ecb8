/*
 * Shows the details of one assignment whose id comes from the arguments bundle built by getBundle.
 * onViewCreated sets up the toolbar, hides the bottom bar, registers observers on the view model
 * and then asks it to load the assignment. Each loaded AssignmentDto fills the text views and
 * chips, and hides the ones that have nothing to show. It also wires the floating buttons: one
 * opens an existing proceeding, one starts creating a proceeding for the case number, and one
 * opens the court in a maps app. A loading event swaps the card for a progress view.
 */
package com.bradania.courtcontrol.view.main.assignments.details

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.AssignmentDto
import com.bradania.courtcontrol.extension.setInvisible
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.extension.startIntentActivity
import com.bradania.courtcontrol.util.DATE_FORMAT
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.util.TIME_FORMAT
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment
import com.google.android.material.chip.Chip
import com.google.android.material.floatingactionbutton.FloatingActionButton

import org.koin.androidx.viewmodel.ext.android.viewModel

import java.text.SimpleDateFormat

class AssignmentDetailsFragment : BaseMainActivityFragment() {
    companion object {
        /**
         * With a null id the bundle has no EXTRA_ID entry, so mAssignmentId falls back to the
         * empty string.
         */
        fun getBundle(id: String?): Bundle = Bundle().apply {
            if (id != null) {
                putString(EXTRA_ID, id)
            }
        }

        private const val EXTRA_ID = "EXTRA_ID"
    }

    /**
     * Read lazily on first use in loadData, after the arguments are attached; a value that is not
     * a String also falls back to empty.
     */
    private val mAssignmentId by lazy {
        arguments?.get(EXTRA_ID) as? String ?: ""
    }

    override fun getLayoutRes(): Int = R.layout.fragment_assignment_details

    private val mViewModel: AssignmentDetailsViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        hideBottomBar()
        initViewModel()
        loadData()
    }

    /**
     * Every load also asks the activity to reload the count of unread assignments.
     */
    private fun loadData() {
        mActivityCommander.invokeReloadAssignmentsUnreadCount()
        mViewModel.loadData(mAssignmentId)
    }

    @SuppressLint("SimpleDateFormat")
    private fun initViewModel() {
        // Runs each time the view model posts an assignment while the view lifecycle is active,
        // and replaces the toolbar title with one that includes the case number.
        mViewModel.mAssignmentDetailsLiveData.observe(viewLifecycleOwner) { dto: AssignmentDto? ->
            mToolbarCommander.setToolbarTitle("Засідання ➡ №${dto!!.courtCaseNumber}")
            view!!.findViewById<AppCompatTextView>(R.id.tv_court_case_number).text =
                dto.courtCaseNumber
            view!!.findViewById<AppCompatTextView>(R.id.tv_date).text =
                SimpleDateFormat(DATE_FORMAT).format(dto.date)
            view!!.findViewById<AppCompatTextView>(R.id.tv_time).text =
                SimpleDateFormat(TIME_FORMAT).format(dto.date)

            // The room goes on its own line only when it is present and non-empty; for a room of
            // null or "" only the court name is shown.
            view!!.findViewById<AppCompatTextView>(R.id.tv_court_name).text = buildString {
                append(dto.courtName)
                dto.courtRoom?.let {
                    if (it.isNotEmpty()) {
                        append("\r\n")
                        append(dto.courtRoom)
                    }
                }
            }

            view!!.findViewById<AppCompatTextView>(R.id.tv_judges).text =
                dto.judges.joinToString()
            view!!.findViewById<AppCompatTextView>(R.id.tv_case_involved).text =
                dto.caseInvolved.joinToString()
            // The list is joined with the default ", " separator; an empty list joins to "" and
            // the view is hidden.
            view!!.findViewById<AppCompatTextView>(R.id.tv_case_involved).setVisibility(
                dto.caseInvolved.joinToString().isNotEmpty()
            )
            view!!.findViewById<AppCompatTextView>(R.id.tv_case_description).text =
                dto.caseDescription
            view!!.findViewById<AppCompatTextView>(R.id.tv_case_description).setVisibility(
                dto.caseDescription?.isNotEmpty() == true
            )
            view!!.findViewById<Chip>(R.id.chip_project).text =
                dto.project?.name
            view!!.findViewById<Chip>(R.id.chip_project).setVisibility(dto.project != null)
            view!!.findViewById<Chip>(R.id.chip_client).text =
                dto.client?.name
            view!!.findViewById<Chip>(R.id.chip_client).setVisibility(dto.client != null)

            // Only one of the two proceeding buttons is visible: the open button when the
            // assignment has a proceeding, and the create button otherwise.
            view!!.findViewById<FloatingActionButton>(R.id.btn_open_proceeding)
                .setOnClickListener {
                    dto.proceeding?.let { proceeding ->
                        mNavigator.openProceedingDetailsFragment(proceeding.id)
                    }
                }
            view!!.findViewById<FloatingActionButton>(R.id.btn_open_proceeding).setVisibility(
                dto.proceeding != null
            )
            view!!.findViewById<FloatingActionButton>(R.id.btn_save_proceeding)
                .setOnClickListener {
                    mNavigator.openProceedingCreateFragment(dto.courtCaseNumber)
                }
            view!!.findViewById<FloatingActionButton>(R.id.btn_save_proceeding).setVisibility(
                dto.proceeding == null
            )

            view!!.findViewById<FloatingActionButton>(R.id.btn_court_navigation)
                .setOnClickListener {
                    // The geo URI with 0,0 coordinates and a q parameter asks the maps app to
                    // search for the court name as text.
                    val gmmIntentUri =
                        Uri.parse("geo:0,0?q=${dto.courtName}")
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    mapIntent.setPackage("com.google.android.apps.maps")
                    // With the package fixed, no app takes it when that maps app is not installed,
                    // and the error message shows.
                    startIntentActivity(mapIntent)
                }
        }
        mViewModel.onErrorLiveData.observe(viewLifecycleOwner) {
            SnackbarHelper.show(requireView(), it)
        }
        // While loading, the card is hidden and the progress view is shown; when loading is false,
        // the reverse.
        mViewModel.loadingEvent.observe(viewLifecycleOwner) { isLoading: Boolean ->
            view!!.findViewById<ConstraintLayout>(R.id.lt_card).setInvisible(isLoading)
            view!!.findViewById<RelativeLayout>(R.id.progress)
                .setVisibility(isLoading)
        }
    }

    /**
     * The title set here comes from a string resource, and the assignment observer replaces it
     * with the case-number title once data arrives.
     */
    private fun initToolbar() {
        mToolbarCommander.run {
            hideAll()
            showBtnBack()
            setToolbarTitle(R.string.assignments)
        }
    }
}
