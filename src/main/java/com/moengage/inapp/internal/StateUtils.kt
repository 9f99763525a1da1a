package com.moengage.inapp.internal

import com.moengage.core.internal.model.SdkInstance

/**
 * The in-app module's state: the screen in front, null when no activity is in front.
 */
internal data class CurrentState(val screenName: String?)

/** The module's current state, read from the activity in front. */
internal fun getCurrentState(sdkInstance: SdkInstance): CurrentState {
    /**
     * The screen name is the activity's fully qualified class name, or null.
     */
    val state = CurrentState(InAppModuleManager.activity?.javaClass?.name)
    sdkInstance.logger.log { "InApp_8.8.1_StateUtils getCurrentState() : $state" }
    return state
}
