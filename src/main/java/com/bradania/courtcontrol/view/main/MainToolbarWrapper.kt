/*
 * Abstraction over the main toolbar that screens call to configure titles, buttons and search
 * without holding the MainToolbar view; method names mirror those on MainToolbar.
 */
package com.bradania.courtcontrol.view.main

import androidx.annotation.StringRes
import androidx.appcompat.widget.SearchView

interface MainToolbarWrapper {

    /**
     * Takes a string resource id; implementations resolve it to text, while the overload below
     * sets text directly.
     */
    fun setToolbarTitle(@StringRes stringRes: Int)
    fun setToolbarTitle(text: String)

    fun hideAll()
    fun showUserProfileIcon()

    fun showBtnBack()
    fun showBtnAdd()

    fun initBtnApply(unit: () -> Unit)
    fun initBtnEdit(unit: () -> Unit)
    fun initBtnRemove(unit: () -> Unit)

    fun setBtnApplyVisibility(visibility: Boolean)
    fun setBtnEditVisibility(visibility: Boolean)
    fun setBtnRemoveVisibility(visibility: Boolean)

    fun showBtnDonate()
    fun showBtnSearch()

    fun getSearchView(): SearchView
}
