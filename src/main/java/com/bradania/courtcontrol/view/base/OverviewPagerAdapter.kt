package com.bradania.courtcontrol.view.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED; the others
 * stay at STARTED.
 */
class OverviewPagerAdapter(private val fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val mFragments = arrayListOf<Fragment>()

    fun replaceFragments(fragments: List<Fragment>) {
        mFragments.clear()
        mFragments.addAll(fragments)
        // FragmentPagerAdapter caches fragments by position, so the pages of an earlier list are
        // removed from the manager, and dropped by the pager, for the new ones to appear.
        val stale = fm.fragments.filter { it.tag?.startsWith("android:switcher:") == true && it !in fragments }
        if (stale.isNotEmpty()) fm.beginTransaction().apply { stale.forEach { remove(it) } }.commitNowAllowingStateLoss()
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = mFragments[position]

    override fun getItemPosition(item: Any): Int = if (item in mFragments) POSITION_UNCHANGED else POSITION_NONE

    override fun getCount(): Int = mFragments.size
}
