package com.moengage.core.internal.notifier.state

import com.moengage.core.internal.notifier.BaseData

/**
 * Gets every user-state change; the data is the internal UserStateData (state, flag, payload).
 */
fun interface UserStateObserver {
    /**
     * Typed as BaseData, so reading the state takes a cast.
     */
    fun onStateChange(data: BaseData)
}
