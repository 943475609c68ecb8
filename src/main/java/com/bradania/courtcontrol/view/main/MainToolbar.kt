/*
 * Custom toolbar view that inflates its own layout and exposes show/hide and click hooks for each
 * control. Fixed buttons (profile, back, add, donate, search) report clicks to the single nullable
 * toolbarListener, while apply, edit and remove take a caller-supplied lambda each time they are
 * initialised. Screens typically call hideAll first and then switch on only the controls they
 * need.
 */
package com.bradania.courtcontrol.view.main

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.SearchView
import com.bumptech.glide.Glide
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.extension.hide
import com.bradania.courtcontrol.extension.setSafeOnClickListener
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.extension.show
import kotlinx.android.synthetic.main.main_toolbar_view.view.*

class MainToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Clicks arriving while this is null are dropped, so a screen must assign it to receive
    // profile, back, add, donate or search events.
    var toolbarListener: ToolbarListener? = null

    init {
        // Inflates into this FrameLayout itself, which must happen before the synthetic view
        // references below are used.
        inflate(context, R.layout.main_toolbar_view, this)
        iv_user_profile.setSafeOnClickListener { toolbarListener?.onUserProfileClicked() }
        btn_back.setSafeOnClickListener { toolbarListener?.onBtnBackClicked() }
        btn_add.setSafeOnClickListener { toolbarListener?.onBtnAddClicked() }
        btn_donate.setSafeOnClickListener { toolbarListener?.onBtnDonateClicked() }
        btn_search.setSafeOnClickListener { toolbarListener?.onBtnSearchClicked() }
    }

    fun setTitle(title: String) {
        // Setting a title also makes it visible, undoing a prior hideAll.
        title_view.show()
        title_view.text = title
    }

    // Hides every control, including the search view and the whole profile layout, giving screens
    // a blank toolbar to build on.
    fun hideAll() {
        btn_back.hide()
        title_view.hide()
        btn_add.hide()
        btn_apply.hide()
        btn_edit.hide()
        btn_remove.hide()
        btn_donate.hide()
        btn_search.hide()
        search_view.hide()
        lt_user_profile.hide()
    }

    fun showUserProfileIcon() {
        lt_user_profile.show()
    }

    fun setUserProfilePremiumBadgeVisibility(visibility: Boolean) {
        iv_user_profile_premium_badge.setVisibility(visibility)
    }

    fun showBtnBack() {
        btn_back.show()
    }

    fun showBtnAdd() {
        btn_add.show()
    }

    fun initBtnApply(unit: () -> Unit) {
        // Uses a plain click listener rather than the safe variant, and replaces any lambda set by
        // a previous call.
        btn_apply.setOnClickListener { unit() }
        btn_apply.show()
    }

    fun setBtnApplyVisibility(visibility: Boolean) {
        btn_apply.setVisibility(visibility)
    }

    fun initBtnEdit(unit: () -> Unit) {
        btn_edit.setOnClickListener { unit() }
        btn_edit.show()
    }

    fun setBtnEditVisibility(visibility: Boolean) {
        btn_edit.setVisibility(visibility)
    }

    fun initBtnRemove(unit: () -> Unit) {
        btn_remove.setOnClickListener { unit() }
        btn_remove.show()
    }

    fun setBtnRemoveVisibility(visibility: Boolean) {
        btn_remove.setVisibility(visibility)
    }

    fun showAccount(photoUrl: String) {
        // Loads the photo cropped to a circle, showing the account drawable until it arrives or if
        // loading fails.
        Glide.with(context)
            .load(photoUrl)
            .circleCrop()
            .placeholder(R.drawable.account)
            .into(iv_user_profile)
    }

    fun showBtnDonate() {
        btn_donate.show()
    }

    fun showBtnSearch() {
        btn_search.show()
    }

    fun getSearchView(): SearchView {
        return search_view
    }

    interface ToolbarListener {
        fun onUserProfileClicked()
        fun onBtnBackClicked()
        fun onBtnAddClicked()
        fun onBtnDonateClicked()
        fun onBtnSearchClicked()
    }

}
