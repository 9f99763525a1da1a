package com.moengage.inapp.internal.model

/**
 * Why a meta sync is requested: an identity change (IMMEDIATE) or the app coming to the foreground.
 */
internal enum class SyncType {
    /**
     * Requested for the identity set, identity updated and unique id set states.
     */
    IMMEDIATE,
    APP_OPEN
}
