/*
 * Shows the signed-in account's profile and lets the user pick a device calendar to sync, send
 * feedback by email, or log out. onViewCreated sets up click handlers, the toolbar and view-model
 * observers, then calls loadData to draw the account and calendar state from AuthService and
 * LocalDb. Every calendar action goes through checkPermissionWithJob, which asks for calendar read
 * and write access before running its job. The selected calendar and last sync time are stored in
 * LocalDb, and loadData runs again after each change to them and whenever the view model reports
 * that loading has finished.
 */
package com.bradania.courtcontrol.view.main.userProfile

import android.Manifest.permission.READ_CALENDAR
import android.Manifest.permission.WRITE_CALENDAR
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.extension.startIntentActivity
import com.bradania.courtcontrol.services.AuthService
import com.bradania.courtcontrol.services.CalendarSyncService
import com.bradania.courtcontrol.services.PermissionHelper
import com.bradania.courtcontrol.util.ActivityNavHelper
import com.bradania.courtcontrol.util.DATE_TIME_FORMAT_V2
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.util.pref.LocalDb
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.Pair
import kotlinx.android.synthetic.main.fragment_user_profile.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class UserProfileFragment : BaseMainActivityFragment() {

    private val mViewModel: UserProfileViewModel by viewModel()
    private val mAuthService: AuthService by inject()
    private val mCalendarSyncService: CalendarSyncService by inject()
    internal val mLocalDb: LocalDb by inject()

    override fun getLayoutRes(): Int {
        return R.layout.fragment_user_profile
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initToolbar()
        hideBottomBar()
        initViewModel()
        initSyncCalendar()
        loadData()
    }

    private fun initViewModel() {
        // When loading ends (false), the view is redrawn so that the sync time the view model just
        // stored shows up.
        mViewModel.loadingEvent.observe(viewLifecycleOwner, Observer {
            loading.setVisibility(it)
            if(!it){
                loadData()
            }
        })

        mViewModel.addedEventsCountLiveData.observe(viewLifecycleOwner, Observer {
            // Zero shows the plain success message. Any other value, including null, is put into
            // the message as the count of added events.
            if(it == null || it != 0){
                SnackbarHelper.show(tv_full_name, "Ваш календар успішно синхронізовано. Додано $it подій")
            }else{
                SnackbarHelper.show(tv_full_name, "Ваш календар успішно синхронізовано")
            }

        })
    }

    private fun initSyncCalendar() {
        cbox_sync_with_calendar.setOnClickListener {
            // The checkbox toggles the calendar. Unlinking also sets the sync date to -1, so
            // loadData shows the not-synced text. Linking needs permissions before the picker can
            // open.
            if (mLocalDb.selectedCalendar != null) {
                mLocalDb.selectedCalendar = null
                mLocalDb.lastCalendarSyncDate = -1
                loadData()
            } else {
                checkPermissionWithJob { initSyncCalendarForce() }
            }
        }

        btn_sync_calendar_now.setOnClickListener {
            checkPermissionWithJob {
                syncCalendarForce()
            }
        }
    }

    /**
     * Runs unit only when both READ_CALENDAR and WRITE_CALENDAR are granted. Otherwise it shows a
     * snackbar. A null report does nothing.
     */
    internal fun checkPermissionWithJob(unit: () -> Unit) {
        Dexter.withContext(requireContext())
                .withPermissions(READ_CALENDAR, WRITE_CALENDAR)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        report?.let {
                            if (it.areAllPermissionsGranted()) {
                                unit.invoke()
                            } else {
                                SnackbarHelper.show(tv_full_name, getString(R.string.please_allow_calendar_permission))
                            }
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                        // Continues the request instead of showing a custom rationale, so the
                        // system permission dialog appears again.
                        token?.continuePermissionRequest()
                    }
                }).check()
    }

    internal fun syncCalendarForce() {
        // Checks write access again right before syncing. If it is missing, the method returns
        // quietly.
        if (!PermissionHelper.checkPermissionWriteCalendar(requireContext())) {
            return
        }

        mViewModel.syncCalendar(requireActivity())
        // Redraws at once. The loadingEvent observer redraws again when the sync finishes.
        loadData()
    }

    internal fun initSyncCalendarForce() {
        if (!PermissionHelper.checkPermissionReadCalendar(requireContext())) {
            return
        }

        val calendars = mCalendarSyncService.getAvailableCalendars(requireActivity())
        // A null result shows no dialog. Item labels are the map values, in the map's own order.
        calendars?.let {
            AlertDialog.Builder(requireContext())
                    .setItems(it.values.toTypedArray()) { _, which -> run {
                        // Maps the tapped index back to an entry by iterating the same map again.
                        // For example, with entries (5→"Work", 9→"Home"), tapping item 1 stores
                        // Pair(9, "Home").
                        val calendarEntry = calendars.entries.toTypedArray()[which]
                        mLocalDb.selectedCalendar = Pair(calendarEntry.key, calendarEntry.value)
                        loadData()
                    } }
                    .create().show()
        }
    }

    internal fun loadData() {
        // With no account, the name, email and photo views are left as they are.
        mAuthService.getAccount()?.let { account ->
            if (account.fullName != null) {
                tv_full_name.text = account.fullName
                tv_email.text = account.email
            } else {
                tv_full_name.text = account.email
                tv_email.setVisibility(false)
            }

            Glide.with(requireActivity()).load(account.photoUrl).circleCrop()
                    .placeholder(R.drawable.account)
                    .into(iv_photo)
        }

        val selectedCalendar = mLocalDb.selectedCalendar
        // The calendar name, checked icon, sync-time text and sync-now button appear only while a
        // calendar is selected. The unchecked icon appears otherwise.
        tv_selected_calendar.setVisibility(selectedCalendar != null)
        tv_selected_calendar.text = selectedCalendar?.second
        iv_checked.setVisibility(selectedCalendar != null)
        iv_unchecked.setVisibility(selectedCalendar == null)
        tv_last_sync_time.setVisibility(selectedCalendar != null)

        // Only a positive value is treated as a timestamp in milliseconds. Zero and the -1 set on
        // unlink both show the not-synced text.
        if(mLocalDb.lastCalendarSyncDate > 0) {
            tv_last_sync_time.text = "Синхронізовано: " + SimpleDateFormat(DATE_TIME_FORMAT_V2).format(Date(mLocalDb.lastCalendarSyncDate))
        }else{
            tv_last_sync_time.text = "Не синхронізовано"
        }

        btn_sync_calendar_now.setVisibility(selectedCalendar != null)
    }


    private fun initToolbar() {
        mToolbarCommander.hideAll()
        mToolbarCommander.showBtnBack()
        mToolbarCommander.setToolbarTitle(getString(R.string.my_profile))
    }

    private fun initViews() {
        tv_feedback.setOnClickListener {
            // Builds a mailto URI whose subject and body are URI-encoded. The body starts with
            // blank lines, then lists the device model and the system version.
            val emailIntent = Intent(Intent.ACTION_SENDTO,
                    Uri.parse("mailto:" + "support@mail.example" +
                            "?&subject=" + Uri.encode("Суд контроль") +
                            "&body=" + Uri.encode("\n\n\n" +
                            "Device model: " + getDeviceName() + "\n" +
                            "System version: " + Build.VERSION.RELEASE + "\n" +
                            "App version: 1.0.46\n"
                    )))

            startIntentActivity(emailIntent)
        }

        btn_logout.setOnClickListener {
            mAuthService.clearAccount()
            ActivityNavHelper.showLogin(requireContext())
            // Finishes the hosting activity so that Back cannot return to the profile after
            // logout.
            activity?.finish()
        }
    }

    private fun getDeviceName(): String {
        return Build.MANUFACTURER + " " + Build.MODEL
    }
}
