package com.moengage.inapp.internal.model.testinapp

import com.moengage.inapp.internal.CurrentState

/**
 * A test in-app event: its name and the module's state when it happened.
 */
internal data class TestInAppEventTrackingData(
    val eventName: String,
    val currentState: CurrentState
)
