package com.bradania.courtcontrol.extension

import androidx.fragment.app.Fragment

/**
 * Reads the argument under key on first access; a missing one or one of another type gives
 * default.
 */
inline fun <reified T> Fragment.argument(key: String, default: T): Lazy<T> =
    lazy { arguments?.get(key) as? T ?: default }
