package com.moengage.core.internal.model.logging

/**
 * A key and value logged beside a message.
 */
data class LogData(val key: String, val value: String)
