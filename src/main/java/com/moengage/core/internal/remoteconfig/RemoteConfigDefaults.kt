package com.moengage.core.internal.remoteconfig

/**
 * Names of the events whose tracking flushes the pending data at once.
 */
val DEFAULT_FLUSH_EVENTS: Set<String> = setOf("MOE_APP_EXIT", "MOE_LOGOUT")
