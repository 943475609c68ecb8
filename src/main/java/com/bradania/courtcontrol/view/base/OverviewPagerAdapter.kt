package com.bradania.courtcontrol.view.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED; the others
 * stay at STARTED.
 */
class OverviewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val mFragments = arrayListOf<Fragment>()

    fun replaceFragments(fragments: List<Fragment>) {
        mFragments.clear()
        mFragments.addAll(fragments)
        // FragmentPagerAdapter caches fragments by position, so replaced pages may not appear for
        // already created positions.
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = mFragments[position]

    override fun getCount(): Int = mFragments.size
}
