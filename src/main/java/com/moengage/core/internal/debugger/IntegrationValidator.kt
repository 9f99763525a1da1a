package com.moengage.core.internal.debugger

import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.global.GlobalState

/**
 * Throws [throwable] on a background thread when running a debug build with the integration
 * validator enabled and [validation] fails.
 */
fun validate(throwable: Throwable, validation: () -> Boolean = { false }) {
    if (
        GlobalState.isDebugBuild &&
        GlobalState.isIntegrationValidatorEnabled &&
        !validation()
    ) {
        // Throwing inside the executor task leaves the caller's thread running; the failure
        // surfaces as an uncaught exception on the background thread.
        GlobalResources.executor.execute {
            throw throwable
        }
    }
}
