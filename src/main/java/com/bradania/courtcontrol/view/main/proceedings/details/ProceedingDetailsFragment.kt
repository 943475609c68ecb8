/*
 * Shows one proceeding's details and its list of fairs for the id passed in the fragment
 * arguments. On view creation it sets up the views, subscribes to the details view model's
 * LiveData, and then asks for details and fairs. The results arrive through those observers, which
 * fill the text views, the chips and the fairs adapter. Marking as read is sent to the details
 * view model and to two activity-shared view models. A refresh signal reloads everything and runs
 * an optional listener set from outside.
 */
package com.bradania.courtcontrol.view.main.proceedings.details

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.FairDto
import com.bradania.courtcontrol.api.dtos.ProceedingDetailsDto
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.util.DATE_TIME_FORMAT_V2
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment
import com.bradania.courtcontrol.view.main.proceedings.list.ProceedingsViewModel
import com.bradania.courtcontrol.view.main.proceedings.overview.ProceedingOverviewViewModel
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.text.SimpleDateFormat

class ProceedingDetailsFragment : BaseMainActivityFragment() {
    companion object {

        private const val PROCEEDING_ID = "PROCEEDING_ID"

        /**
         * Stores the id in the argument bundle, which the framework restores when the fragment is
         * recreated, so the id read by mProceedingId survives that.
         */
        fun create(proceedingId: String): ProceedingDetailsFragment {
            return ProceedingDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString(PROCEEDING_ID, proceedingId)
                }
            }
        }
    }

    /**
     * Assigned in initViews, which runs before the observers are registered; calling updateFairs
     * before that would throw UninitializedPropertyAccessException.
     */
    private lateinit var mFairsAdapter: FairsAdapter

    private val mViewModel: ProceedingDetailsViewModel by viewModel()
    /**
     * Scoped to the activity, so these are the same instances other fragments of that activity
     * use; that is how the mark-as-read click reaches their UI.
     */
    private val mProceedingsViewModel: ProceedingsViewModel by sharedViewModel()
    private val mProceedingOverviewViewModel: ProceedingOverviewViewModel by sharedViewModel()
    /**
     * Read once on first use; a missing or non-String argument falls back to "-1", which is then
     * passed unchanged to every load and mark call.
     */
    private val mProceedingId by lazy { arguments?.get(PROCEEDING_ID) as? String ?: "-1" }
    private var mOnRefreshListener: Runnable? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_proceeding_details
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views must be set up before the observers, because the fairs observer writes into
        // mFairsAdapter.
        initViews()
        initViewModel()

        loadData()
    }

    /**
     * Starts two separate requests; each result comes back through its own LiveData, so details
     * and fairs may appear in either order.
     */
    private fun loadData() {
        mViewModel.loadProceedingDetails(mProceedingId)
        mViewModel.loadProceedingFairs(mProceedingId)
    }

    private fun initViewModel() {
        // Only a true value writes the loading text; false does nothing, and the text is replaced
        // when the details arrive.
        mViewModel.loadingEvent.observe(viewLifecycleOwner, Observer {
            if (it) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_court_case_number).text =
                    getString(R.string.loading)
            }
        })

        mViewModel.onErrorLiveData.observe(viewLifecycleOwner, Observer {
            // The snackbar is anchored on the mark-as-read button view.
            SnackbarHelper.show(requireView().findViewById(R.id.btn_mark_as_read), it)
        })

        mViewModel.proceedingDetailsLiveData.observe(viewLifecycleOwner, Observer {
            updateProceedingDetailsUi(it)
        })

        // Reloads both details and fairs, then runs the listener; with no listener set, only the
        // reload happens.
        mViewModel.onNeedRefreshLiveData.observe(viewLifecycleOwner, Observer {
            loadData()

            // notify the refresh listener
            mOnRefreshListener?.run()
        })

        mViewModel.proceedingFairsLD.observe(viewLifecycleOwner, Observer {
            updateFairs(it)
        })
    }

    private fun updateFairs(it: List<FairDto>?) {
        if (it != null) {
            // Each delivered list replaces the rows, so a refresh shows the reloaded fairs once;
            // a null list leaves the adapter untouched.
            mFairsAdapter.replace(it)
        }
    }

    private fun initViews() {
        mFairsAdapter = FairsAdapter(requireContext())

        requireView().findViewById<RecyclerView>(R.id.rv_fairs).layoutManager =
            LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.rv_fairs).adapter = mFairsAdapter

        // The id goes to the details view model and to both shared view models, so screens holding
        // those see the proceeding as read.
        requireView().findViewById<AppCompatTextView>(R.id.btn_mark_as_read).setOnClickListener {
            mViewModel.markProceedingJudgmentsAsRead(mProceedingId)
            mProceedingsViewModel.markProceedingAsReadUi(mProceedingId)
            mProceedingOverviewViewModel.markProceedingAsReadUi(mProceedingId)
        }

        // Copies whatever the case number view currently shows, labelled with the app name, so
        // during loading the loading text is copied. If the clipboard service is null, nothing is
        // copied, but the snackbar still appears.
        requireView().findViewById<AppCompatTextView>(R.id.tv_court_case_number).setOnClickListener {
            val clipboard =
                requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip =
                ClipData.newPlainText(getString(R.string.app_name), requireView().findViewById<AppCompatTextView>(
                    R.id.tv_court_case_number).text.toString())
            clipboard?.setPrimaryClip(clip)

            SnackbarHelper.show(requireView().findViewById<AppCompatTextView>(R.id.tv_court_case_number), getString(R.string.ccn_copied))
        }
    }

    /**
     * Each field sets its text and then hides the view when there is nothing to show.
     */
    private fun updateProceedingDetailsUi(dto: ProceedingDetailsDto) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_court_case_number)?.apply {
            text = dto.courtCaseNumber
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_court_case_number)
            ?.setVisibility(dto.courtCaseNumber.isNotEmpty())

        requireView().findViewById<AppCompatTextView>(R.id.tv_proceeding_info)?.apply {
            text = dto.info
        }

        // A null info gives false and an empty string gives true.not(), so both hide the view.
        requireView().findViewById<AppCompatTextView>(R.id.tv_proceeding_info)
            ?.setVisibility(dto.info?.isNullOrEmpty()?.not() ?: false)

        // An empty list shows the not-assigned text. A non-empty list whose first entry has a null
        // date leaves the text as it was.
        if (dto.assignments.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_future_assignment).apply {
                text = getString(R.string.future_assignment_not_assigned)
            }
        }

        dto.assignments.firstOrNull()?.apply {
            date?.let { assignmentDate ->
                requireView().findViewById<AppCompatTextView>(R.id.tv_future_assignment).apply {
                    // Only the first assignment is shown, formatted with DATE_TIME_FORMAT_V2 in
                    // the default locale.
                    text =
                        "${getString(R.string.future_assignment)} ${
                            SimpleDateFormat(DATE_TIME_FORMAT_V2).format(assignmentDate)
                        }"
                }
            }
        }

        requireView().findViewById<Chip>(R.id.chip_client)?.apply {
            text = dto.client?.name
        }

        requireView().findViewById<Chip>(R.id.chip_client)
            ?.setVisibility(dto.client != null)

        // The listener captures this dto, and each new details update replaces it, so a click
        // opens the client from the latest details.
        requireView().findViewById<Chip>(R.id.chip_client)?.setOnClickListener {
            dto.client?.let { client ->
                mNavigator.openClientOverviewFragment(client.id)
            }
        }

        requireView().findViewById<Chip>(R.id.chip_project)?.apply {
            text = dto.project?.name
        }

        requireView().findViewById<Chip>(R.id.chip_project)
            ?.setVisibility(dto.project != null)

        requireView().findViewById<Chip>(R.id.chip_project)?.setOnClickListener {
            dto.project?.let { project ->
                mNavigator.openProjectOverviewFragment(project.id)
            }
        }

        // The group stays visible if at least one of the two chips is shown.
        requireView().findViewById<ChipGroup>(R.id.chip_group)?.apply {
            setVisibility(dto.project != null || dto.client != null)
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnRefreshListener(runnable: Runnable) {
        mOnRefreshListener = runnable
    }
}
