/*
 * Reports whether the app currently holds read or write access to the calendar, returning true
 * only when the permission state is PERMISSION_GRANTED.
 */
package com.bradania.courtcontrol.services

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

object PermissionHelper {

    fun checkPermissionReadCalendar(context: Context) : Boolean {
        val result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
        return result == PackageManager.PERMISSION_GRANTED
    }

    fun checkPermissionWriteCalendar(context: Context) : Boolean {
        val result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR)
        return result == PackageManager.PERMISSION_GRANTED
    }

}
