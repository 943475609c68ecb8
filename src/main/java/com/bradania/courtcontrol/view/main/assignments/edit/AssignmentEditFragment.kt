/*
 * Drives a form for creating or editing an assignment, made up of a proceeding spinner, date and
 * time pickers and a note field, and hands the entries to AssignmentEditViewModel. onViewCreated
 * sets up the toolbar and the observers, wires the spinner and then starts the loads. The date and
 * time labels and both pickers read and write the view model's shared mCalendar one field at a
 * time. The companion bundles choose the mode, and the apply button sends the trimmed note to
 * createAssignment and reacts to its boolean result.
 */
package com.bradania.courtcontrol.view.main.assignments.edit

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.Observer
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.util.DATE_FORMAT
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.util.TIME_FORMAT
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment
import com.bradania.courtcontrol.view.main.ProceedingSpinnerAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_assignment_edit.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class AssignmentEditFragment : BaseMainActivityFragment() {

    private val mViewModel by lazy { getViewModel<AssignmentEditViewModel>() }

    /**
     * A missing or non-String argument yields an empty id, which is read only when mEditMode is
     * true.
     */
    private val mAssignmentId by lazy { arguments?.get(ASSIGNMENT_ID) as? String ?: "" }
    /**
     * An absent flag means create mode, which matches what getCreateBundle produces.
     */
    private val mEditMode by lazy { arguments?.get(EDIT_MODE) as? Boolean ?: false }

    private val mSpinnerProceedingAdapter = ProceedingSpinnerAdapter()

    override fun getLayoutRes(): Int = R.layout.fragment_assignment_edit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        hideBottomBar()
        // The observers are registered here, before loadData starts the loads whose results they
        // display.
        initViewModel()
        initSpinner()
        loadData()

        // The labels start from mCalendar, which holds the device clock until a picker or an
        // edit-mode load sets it.
        val calendar = mViewModel.mCalendar.value!!.time

        tv_date.text = SimpleDateFormat(DATE_FORMAT).format(calendar)
        tv_time.text = SimpleDateFormat(TIME_FORMAT).format(calendar)

        tv_date.setOnClickListener {
            val calendarData = mViewModel.mCalendar.value
            val year = calendarData?.get(Calendar.YEAR)
            val month = calendarData?.get(Calendar.MONTH)
            val day = calendarData?.get(Calendar.DAY_OF_MONTH)

            // The picker's month is zero-based, like Calendar.MONTH, so it is stored unchanged;
            // picking March gives pMonth 2. The time fields of mCalendar are left as they are.
            val datePickerListener = DatePickerDialog.OnDateSetListener { _, pYear, pMonth, pDay ->
                mViewModel.setCalendarData(Calendar.YEAR, pYear)
                mViewModel.setCalendarData(Calendar.MONTH, pMonth)
                mViewModel.setCalendarData(Calendar.DAY_OF_MONTH, pDay)
                val data = mViewModel.mCalendar.value
                data?.apply {
                    tv_date.text = SimpleDateFormat(DATE_FORMAT).format(this.time)
                }
            }

            context?.apply {
                // The dialog opens only when mCalendar holds a value, since each field read above
                // is null otherwise.
                if (year != null && month != null && day != null) {
                    val dialog = DatePickerDialog(this, datePickerListener, year, month, day)
                    dialog.show()
                }
            }
        }

        tv_time.setOnClickListener {
            val calendarData = mViewModel.mCalendar.value

            val hour = calendarData?.get(Calendar.HOUR_OF_DAY)
            val minutes = calendarData?.get(Calendar.MINUTE)

            context?.apply {
                if (hour != null && minutes != null) {
                    // The final argument true shows the picker as a 24-hour clock, matching
                    // HOUR_OF_DAY.
                    val dialog = TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { _, h, m ->
                        mViewModel.setCalendarData(Calendar.HOUR_OF_DAY, h)
                        mViewModel.setCalendarData(Calendar.MINUTE, m)
                        // Seconds are zeroed so the stored time is a whole minute, e.g. 14:30:47
                        // with 09:15 picked becomes 09:15:00.
                        mViewModel.setCalendarData(Calendar.SECOND, 0)
                        val data = mViewModel.mCalendar.value
                        data?.apply {
                            tv_time.text = SimpleDateFormat(TIME_FORMAT).format(this.time)
                        }
                    }, hour, minutes, true)
                    dialog.show()
                }
            }
        }
    }

    private fun initToolbar() {
        mToolbarCommander.apply {
            hideAll()
            showBtnBack()
            initBtnApply { onBtnApplyClicked() }
            setToolbarTitle(R.string.assignments)
        }
    }

    private fun initViewModel() {
        mViewModel.mProceedingsLiveData.observe(viewLifecycleOwner, Observer {
            mSpinnerProceedingAdapter.updateItems(it)
        })
        // In edit mode the loaded assignment fills the calendar, the labels and the note, and the
        // card shows.
        mViewModel.mEditAssignmentLiveData.observe(viewLifecycleOwner, Observer {
            // This changes the existing Calendar object in place instead of setting a new LiveData
            // value, so later picker dialogs start from the loaded date.
            mViewModel.mCalendar.value?.time = it.date
            tv_date.text = SimpleDateFormat(DATE_FORMAT).format(it.date)
            tv_time.text = SimpleDateFormat(TIME_FORMAT).format(it.date)
            ed_assignment_note.setText(it.caseDescription)
            lt_card.setVisibility(true)
        })
    }

    private fun initSpinner() {
        spinner_proceeding.adapter = mSpinnerProceedingAdapter
        spinner_proceeding.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // This posts the id of the item at the chosen position, and a null item posts a
                // null id.
                mViewModel.mSelectedProceedingId.postValue(mSpinnerProceedingAdapter.items[position]?.id)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun loadData() {
        if (mEditMode) {
            mViewModel.loadAssignment(mAssignmentId)
        } else {
            // In create mode the card shows at once. In edit mode it stays hidden until the
            // assignment observer runs.
            lt_card.setVisibility(true)
        }

        mViewModel.loadProceedings()
    }

    private fun onBtnApplyClicked() {
        val assignmentNote = ed_assignment_note.text.toString()
        // createAssignment is called in both modes. The callback's flag picks the success path,
        // which also navigates back, or the error snackbar.
        mViewModel.createAssignment(assignmentNote.trim()) {
            if (it) {
                // requireView throws if the callback arrives after the view has been destroyed.
                SnackbarHelper.show(requireView(), getString(R.string.operation_success))
                mNavigator.onBack()
            } else {
                SnackbarHelper.show(requireView(), getString(R.string.operation_error))
            }
        }
    }

    companion object {
        private const val ASSIGNMENT_ID = "assignmentId"
        private const val EDIT_MODE = "editMode"

        /**
         * Produces the arguments for edit mode: the id that loadData passes to loadAssignment,
         * plus the flag set to true.
         */
        fun getEditBundle(assignmentId: String): Bundle {
            val result = Bundle()
            result.putString(ASSIGNMENT_ID, assignmentId)
            result.putBoolean(EDIT_MODE, true)
            return result
        }

        /**
         * Stores only the false flag, so mAssignmentId falls back to its empty default.
         */
        fun getCreateBundle(): Bundle {
            return Bundle().apply { putBoolean(EDIT_MODE, false) }
        }
    }
}
