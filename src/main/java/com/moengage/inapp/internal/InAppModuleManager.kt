package com.moengage.inapp.internal

import android.app.Activity

/**
 * Holds the activity in front; kept by the start's activity lifecycle callbacks.
 */
internal object InAppModuleManager {
    /**
     * Volatile: readers on any thread see the latest activity.
     */
    @Volatile
    var activity: Activity? = null
}
