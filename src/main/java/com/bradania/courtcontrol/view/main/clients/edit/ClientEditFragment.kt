/*
 * Shows a form for creating a new client or editing an existing one, chosen by the arguments
 * bundle built with the companion's helpers. On view creation the toolbar, date picker and
 * observers are set up before the view model is told to load, because loading relies on editMode
 * and clientId already being copied from the arguments. The toolbar's apply button validates the
 * fields, builds a ClientDto and hands it to the view model. Observers fill the form, show errors,
 * toggle the loading state and go back when the operation finishes.
 */
package com.bradania.courtcontrol.view.main.clients.edit

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.ClientDto
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.util.DATE_FORMAT
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import org.koin.androidx.viewmodel.ext.android.viewModel

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

class ClientEditFragment : BaseMainActivityFragment() {

    companion object {
        /**
         * Edit mode carries the id of the client to load and update; initViewModel reads both keys
         * back.
         */
        fun getEditBundle(id: String): Bundle {
            val bundle = Bundle()
            bundle.putString(CLIENT_ID, id)
            bundle.putBoolean(EDIT_MODE, true)
            return bundle
        }

        /**
         * Create mode puts no id in the bundle, so initViewModel falls back to "-1" for clientId.
         */
        fun getCreateBundle(): Bundle {
            val bundle = Bundle()
            bundle.putBoolean(EDIT_MODE, false)
            return bundle
        }

        private const val CLIENT_ID = "clientId"
        private const val EDIT_MODE = "editMode"
    }
    private val mViewModel: ClientEditViewModel by viewModel()

    private lateinit var mCalendar: Calendar
    private var isCalendarDateChanged: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        hideBottomBar()
        initUi()
        initViewModel()
        // Must stay after initViewModel, because loadClient takes no arguments and uses the
        // editMode and clientId set there.
        loadData()
    }

    private fun loadData(){
        mViewModel.loadClient()
    }

    private fun initViewModel() {
        // When arguments is null the let blocks do not run, so the view model keeps its own values
        // for both fields.
        arguments?.getBoolean(EDIT_MODE, false)?.let { mViewModel.editMode = it }
        arguments?.getString(CLIENT_ID, "-1")?.let { mViewModel.clientId = it }

        mViewModel.clientLiveData.observe(viewLifecycleOwner, Observer {
            // Null values are ignored, so the fields keep whatever text they already hold.
            it ?: return@Observer
            requireView().findViewById<TextInputEditText>(R.id.ed_client_name).setText(it.name)
            requireView().findViewById<TextInputEditText>(R.id.ed_client_info).setText(it.info)
            requireView().findViewById<TextInputEditText>(R.id.ed_client_ipn).setText(it.ipn)
            requireView().findViewById<TextInputEditText>(R.id.ed_client_email).setText(it.email)
            requireView().findViewById<TextInputEditText>(R.id.ed_client_phone_number).setText(it.phoneNumber)
        })

        // Any finished operation closes the screen through the navigator's back action.
        mViewModel.onOperationFinished.observe(viewLifecycleOwner, Observer { mNavigator.onBack()
        })

        mViewModel.onErrorLiveData.observe(viewLifecycleOwner, Observer {
            SnackbarHelper.show(
                requireView().findViewById<TextInputEditText>(R.id.ed_client_name),
                it
            )
        })

        mViewModel.loadingEvent.observe(viewLifecycleOwner, Observer {
            // The card gets the negated flag, so the progress view and the form are always toggled
            // opposite each other.
            requireView().findViewById<RelativeLayout>(R.id.progress).setVisibility(it)
            requireView().findViewById<ConstraintLayout>(R.id.lt_card).setVisibility(!it)
        })

    }

    private fun initUi() {
        mCalendar = Calendar.getInstance()
        requireView().findViewById<AppCompatTextView>(R.id.tv_date).setOnClickListener {
            // The dialog opens on the last chosen date, or on the current date from
            // Calendar.getInstance() before any pick.
            val year1 = mCalendar.get(Calendar.YEAR)
            val month1 = mCalendar.get(Calendar.MONTH)
            val day1 = mCalendar.get(Calendar.DAY_OF_MONTH)


            // Picker months are zero-based like Calendar.MONTH, so they are stored without
            // adjustment; for example, March arrives as 2.
            val dateSetListener = DatePickerDialog.OnDateSetListener { datePicker, year, month, day->
                mCalendar.set(Calendar.YEAR, year)
                mCalendar.set(Calendar.MONTH, month)
                mCalendar.set(Calendar.DAY_OF_MONTH, day)

                val sdf = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
                requireView().findViewById<AppCompatTextView>(R.id.tv_date).text = sdf.format(mCalendar.time)
                isCalendarDateChanged = true
            }

            // No dialog is shown if the fragment has no context.
            context?.let { it1 -> DatePickerDialog(it1, dateSetListener, year1, month1, day1).show() }
        }
    }

    private fun initToolbar() = mToolbarCommander.let { commander ->
        commander.hideAll()
        commander.showBtnBack()
        commander.setToolbarTitle(R.string.clients)

        // In this fragment, the apply button is the only trigger for validation and saving.
        commander.initBtnApply { applyChanges() }
    }

    private fun applyChanges() {
        // Every check runs without returning early, so all invalid fields show their error at
        // once.
        var hasError = false

        val clientName = requireView().findViewById<TextInputEditText>(R.id.ed_client_name).text.toString().trim()
        if (clientName.isEmpty()) {
            hasError = true
            requireView().findViewById<TextInputLayout>(R.id.layout_client_name).error = getString(R.string.client_name_surname_input_error)
        }
        // IPN is optional, but when given it must be 10 characters long
        val ipn = requireView().findViewById<TextInputEditText>(R.id.ed_client_ipn).text.toString().trim()
        if (ipn.isNotEmpty() && ipn.length != 10) {
            hasError = true
            requireView().findViewById<TextInputLayout>(R.id.layout_client_ipn).error = getString(R.string.client_ipn_input_error)
        }
        val clientEmail = requireView().findViewById<TextInputEditText>(R.id.ed_client_email).text.toString().trim()
        if (clientEmail.isNotEmpty() && !Regex("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+").matches(clientEmail)) {
            hasError = true
            requireView().findViewById<TextInputLayout>(R.id.layout_client_email).error = getString(R.string.client_email_input_error)
        }

        if (!hasError) {
            // Editing keeps the existing id so the same client is updated; creating generates a
            // fresh random UUID.
            val clientId = if (mViewModel.editMode) mViewModel.clientId else UUID.randomUUID().toString()
            val phoneNumber = requireView().findViewById<TextInputEditText>(R.id.ed_client_phone_number).text.toString().trim()
            val info = requireView().findViewById<TextInputEditText>(R.id.ed_client_info).text.toString().trim()

            // The arguments are positional, so this order of id, name, ipn, email, phone and info
            // must match ClientDto's constructor.
            val clientDto = ClientDto(clientId, clientName, ipn, clientEmail, phoneNumber, info)

            mViewModel.applyChanges(clientDto)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_client_edit
    }
}
