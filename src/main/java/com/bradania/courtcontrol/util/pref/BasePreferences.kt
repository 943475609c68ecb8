/*
 * Stores any object in SharedPreferences as a Gson JSON string under a key. Subclasses choose the
 * SharedPreferences that backs it.
 */
package com.bradania.courtcontrol.util.pref

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

abstract class BasePreferences(
    protected open val context: Context,
    protected open val gson: Gson
) {
    protected abstract val preferences: SharedPreferences


    fun <T> putObject(key: String, data: T) {
        val json = gson.toJson(data)
        preferences.edit().putString(key, json).apply()
    }

    fun <T> getObject(key: String, c: Class<T>): T? {
        val json = preferences.getString(key, null)
        // A missing key yields null; otherwise Gson rebuilds an instance of c from the stored
        // JSON.
        return if (json != null) gson.fromJson(json, c) else null
    }

}
