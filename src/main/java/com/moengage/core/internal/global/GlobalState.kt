package com.moengage.core.internal.global

object GlobalState {
    /** Set by the start from the app's debug flag. */
    @Volatile
    var isDebugBuild = false

    /**
     * Volatile, so a write on one thread is seen by readers on others.
     */
    @Volatile
    var isIntegrationValidatorEnabled = false
}
