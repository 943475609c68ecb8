package com.bradania.courtcontrol.view.main

/**
 * Lets a screen ask the host activity to reload the unread counts shown on the bottom bar badges.
 */
interface FragmentCallbackListener {
    /**
     * Each call reloads one badge only, so call both when both counts may change.
     */
    fun invokeReloadAssignmentsUnreadCount()
    fun invokeReloadJudgmentsUnreadCount()
}
