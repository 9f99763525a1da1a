package com.moengage.core.internal.model.analytics

/**
 * A user session: its id, start time in epoch millis and the traffic (utm) source, if any.
 */
data class UserSession(val sessionId: String, val startTime: Long, val source: String?)
