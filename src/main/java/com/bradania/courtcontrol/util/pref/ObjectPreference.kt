/*
 * Supplies the encrypted SharedPreferences that BasePreferences reads and writes. The store is
 * built lazily on first access as an Armadillo file named after the package and tied to a device
 * fingerprint. The default preferences are then migrated into it.
 */
package com.bradania.courtcontrol.util.pref

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import at.favre.lib.armadillo.Armadillo
import com.google.gson.Gson

open class ObjectPreference(override var context: Context, override val gson: Gson) :
    BasePreferences(context, gson) {

    override val preferences: SharedPreferences by lazy {
        val oldPref = PreferenceManager.getDefaultSharedPreferences(context)
        val newPref = Armadillo.create(context, context.packageName + "_prefs")
            .encryptionFingerprint(context)
            .build()

        val migration = PreferenceMigration()
        // Runs once per instance, because lazy caches the built store.
        migration.migrate(oldPref, newPref)

        return@lazy newPref

    }
}
