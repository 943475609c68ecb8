package com.bradania.courtcontrol.di

import com.google.gson.Gson

/**
 * Process-wide instances that are used outside Koin as well; AppModule hands the same ones to Koin.
 */
object ServicesProvider {
    /**
     * Gson keeps no per-call state, so this one instance serves every caller.
     */
    val gson = Gson()
}
