/*
 * Holds app-wide numeric limits.
 */
package com.bradania.courtcontrol.util

object CommonData {
    /**
     * Limit on proceedings when the account is not premium.
     */
    const val MAX_PROCEEDINGS_NON_PREMIUM = 10
}
