package com.bradania.courtcontrol.view.main

/**
 * Lets a screen show or hide the host activity's bottom navigation.
 */
interface BottomBarCommander {
    /**
     * BaseMainActivityFragment casts the host activity to this type.
     */
    fun showBottomBar()
    fun hideBottomBar()
}
