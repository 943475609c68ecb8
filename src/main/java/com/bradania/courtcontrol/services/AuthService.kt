/*
 * Keeps the logged-in account as a Gson JSON string in LocalDb and rebuilds it on every read, so
 * bearerToken always reflects the latest setAccount or clearAccount. tryHandleError wipes that
 * stored account on an HTTP 401 and opens the login screen.
 */
package com.bradania.courtcontrol.services

import android.content.Context

import com.bradania.courtcontrol.api.dtos.LoggedAccountDto
import com.bradania.courtcontrol.util.ActivityNavHelper
import com.bradania.courtcontrol.util.pref.LocalDb
import com.google.gson.Gson

import retrofit2.HttpException

class AuthService(
    private val mContext: Context,
    private val mPreferences: LocalDb,
    private val mGson: Gson
) {
    /**
     * Built from userToken, so a token "abc" gives "Bearer abc"; with no account or no token it is
     * an empty string.
     */
    val bearerToken: String get() {
        val account = getAccount()

        return if (account?.userToken != null) {
            "Bearer ${account.userToken}"
        } else {
            ""
        }
    }

    fun clearAccount() {
        mPreferences.accountJson = null
    }

    fun setAccount(value: LoggedAccountDto?) {
        mPreferences.accountJson = mGson.toJson(value)
    }

    fun getAccount(): LoggedAccountDto? {
        return mGson.fromJson(mPreferences.accountJson, LoggedAccountDto::class.java)
    }

    fun tryHandleError(throwable: Throwable) {
        // Only 401 responses act here; every other error is left alone.
        if (throwable is HttpException && throwable.code() == 401) {
            clearAccount()
            ActivityNavHelper.showLogin(mContext)
        }
    }
}
