package com.bradania.courtcontrol.view.main

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.bradania.courtcontrol.api.dtos.RegisterDeviceDto
import com.bradania.courtcontrol.api.dtos.RegisterPaymentDto
import com.bradania.courtcontrol.services.CalendarSyncService
import com.bradania.courtcontrol.services.PaymentsService
import com.bradania.courtcontrol.services.PermissionHelper
import com.bradania.courtcontrol.util.pref.LocalDb
import com.bradania.courtcontrol.view.base.BaseViewModel
import com.hadilq.liveevent.LiveEvent
import com.onesignal.OneSignal
import java.util.Calendar
import org.koin.core.inject

/**
 * Main screen work: badge counts, calendar sync, and device and purchase registration. Every
 * request here runs with loading = false, so none shows the loading indicator.
 */
class MainActivityViewModel : BaseViewModel() {

    private val mCalendarSyncService: CalendarSyncService by inject()
    private val mPaymentsService: PaymentsService by inject()
    private val mLocalDb: LocalDb by inject()

    val assignmentsUnreadCountLiveData = MutableLiveData<Int>()
    val judgmentsUnreadCountLiveData = MutableLiveData<Int>()
    /**
     * Fires after a purchase update, so the activity redraws the account's premium badge.
     */
    val onNeedRefreshLD = LiveEvent<Unit>()

    init {
        // postValue can be called from any thread, so the purchase listener may fire off the main
        // thread.
        mPaymentsService.addOnPurchaseUpdateListener { onNeedRefreshLD.postValue(Unit) }
    }

    /**
     * Adds the assignments to the calendar chosen in the profile; with no calendar chosen or no
     * calendar permission nothing is synced and the last sync date is kept.
     */
    fun syncCalendar(activity: Activity) {
        // Both checks come before the request, so no assignments are fetched when none could be
        // written.
        if (mLocalDb.selectedCalendar == null || !PermissionHelper.checkPermissionWriteCalendar(activity)) return
        // The sync date is set only in the success callback, after every assignment has been
        // passed on. A failed request leaves it as it was.
        mAppRepository.getAssignments().fetchData(
            success = { assignments ->
                assignments.forEach { mCalendarSyncService.addAssignmentEvent(activity, it) }
                mLocalDb.lastCalendarSyncDate = Calendar.getInstance().timeInMillis
            },
            loading = false
        )
    }

    /**
     * The count is posted, so success may run on any thread.
     */
    fun loadAssignmentsUnreadCount() {
        mAppRepository.getAssignmentsUnreadCount().fetchData(
            success = { assignmentsUnreadCountLiveData.postValue(it) },
            loading = false
        )
    }

    fun loadJudgmentsUnreadCount() {
        mAppRepository.getJudgmentsUnreadCount().fetchData(
            success = { judgmentsUnreadCountLiveData.postValue(it) },
            loading = false
        )
    }

    /**
     * Sent once OneSignal has both the user id and the push token, since the backend needs them
     * together.
     */
    fun registerDevice() {
        // If either id is null, no request is sent.
        OneSignal.idsAvailable { userId, registrationId ->
            if (userId == null || registrationId == null) return@idsAvailable
            mAppRepository.registerDevice(RegisterDeviceDto("Android", registrationId, userId))
                .fetchData(loading = false)
        }
    }

    /**
     * Sends every purchase the billing client holds, subscriptions and in-app items alike.
     */
    fun registerPayments() {
        mPaymentsService.getPurchaseHistoryAsync { purchases ->
            mAppRepository.registerPayments(purchases.map {
                // One DTO per purchase. An empty history still sends an empty list.
                RegisterPaymentDto(it.orderId, it.skus, it.purchaseToken, it.purchaseTime)
            }).fetchData(loading = false)
        }
    }

    /**
     * onComplete is called only with a successful count, never on failure.
     */
    fun getTotalProceedingCountAsync(onComplete: (Int) -> Unit) {
        mAppRepository.getProceedingsCount().fetchData(
            success = { onComplete(it) },
            loading = false
        )
    }
}
