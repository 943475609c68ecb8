/*
 * Copies every entry from an old SharedPreferences into a new one, then empties the old one.
 */
package com.bradania.courtcontrol.util.pref

import android.content.SharedPreferences
import android.util.Log

class PreferenceMigration {

    fun migrate(old: SharedPreferences, preferences: SharedPreferences) {
        // Copying runs only when the target is empty and the source has data, so a store that
        // already holds entries is never overwritten.
        if (preferences.all.isEmpty() && old.all.isNotEmpty()) {
            val newPrefEdit = preferences.edit()
            try {
                for (entry in old.all) {
                    val v = entry.value
                    // Each value goes through the putter for its runtime type. Sets keep only
                    // their String members, and any other type is logged and skipped.
                    when (v) {
                        is Int -> newPrefEdit.putInt(entry.key, v)
                        is Boolean -> newPrefEdit.putBoolean(entry.key, v)
                        is Long -> newPrefEdit.putLong(entry.key, v)
                        is Float -> newPrefEdit.putFloat(entry.key, v)
                        is String -> newPrefEdit.putString(entry.key, v)
                        is Set<*> -> newPrefEdit.putStringSet(entry.key, v.filterIsInstance<String>().toSet())
                        else -> Log.e("", "Unknown type")
                    }
                }
            } finally {
                // Being in finally, this commits whatever was copied and clears the old store even
                // if the loop throws part-way.
                newPrefEdit.apply()
                old.edit().clear().apply()
            }
        }
    }

}
