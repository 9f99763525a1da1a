package com.moengage.core.internal.notifier.action

/**
 * Tracking actions reported to ActionObservers.
 */
enum class Action {
    /**
     * These names appear in the output of ActionData's toString.
     */
    EVENT_TRACKED, USER_ATTRIBUTE_TRACKED
}
