/*
 * Typed accessors over the encrypted preferences inherited from ObjectPreference. Every setter
 * writes through apply(), so getters see the new value at once while the disk write finishes in
 * the background.
 */
package com.bradania.courtcontrol.util.pref

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.Pair

class LocalDb(
    context: Context,
    gson: Gson
) : ObjectPreference(context, gson) {

    var selectedCalendar: Pair<Long, String>?
        get() {
            val json = preferences.getString(KEY_SELECTED_CAL_JSON, null)
            // The TypeToken keeps the Pair's generic argument types, which a plain Class object
            // would lose.
            val type = object : TypeToken<Pair<Long, String>>() {}.type
            // With nothing stored, json is null and Gson returns null; a null assigned earlier is
            // saved as the JSON text null and also reads back as null.
            return gson.fromJson<Pair<Long, String>>(json, type)
        }
        set(value) {
            preferences.edit().putString(KEY_SELECTED_CAL_JSON, gson.toJson(value)).apply()
        }

    var accountJson: String?
        get() {
            return preferences.getString(KEY_ACCOUNT, null)
        }
        set(value) {
            preferences.edit().putString(KEY_ACCOUNT, value).apply()
        }

    var sessionCount: Int
        get() {
            // Reads 0 until a count has been stored.
            return preferences.getInt(KEY_SESSION_COUNT, 0)
        }
        set(value) {
            preferences.edit().putInt(KEY_SESSION_COUNT, value).apply()
        }

    var lastCalendarSyncDate: Long
        get() {
            // -1 means no sync date has been stored yet.
            return preferences.getLong(KEY_CALENDAR_SYNC_DATE, -1L)
        }
        set(value) {
            preferences.edit().putLong(KEY_CALENDAR_SYNC_DATE, value).apply()
        }


    companion object {
        private const val KEY_ACCOUNT = "KEY_ACCOUNT"
        private const val KEY_SELECTED_CAL_JSON = "KEY_SELECTED_CAL_JSON"
        private const val KEY_SESSION_COUNT = "KEY_SESSION_COUNT"
        private const val KEY_CALENDAR_SYNC_DATE = "KEY_CALENDAR_SYNC_DATE"
    }
}
