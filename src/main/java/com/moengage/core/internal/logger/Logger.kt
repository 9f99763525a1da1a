/*
 * Filters and writes log lines: each call maps its level to a number, drops it when it is outside
 * 1 to the instance level, and only then builds the message and extra data, so dropped calls never
 * run their lambdas.
 */
package com.moengage.core.internal.logger

import android.util.Log
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.logging.LogData

/**
 * Writes an instance's log lines to android.util.Log when their level (1 ERROR … 5 VERBOSE)
 * is within the instance's log level.
 */
class Logger(private val instanceId: String, private val logLevel: LogLevel) {

    fun log(
        logLevel: Int = LOG_LEVEL_VERBOSE,
        throwable: Throwable? = null,
        logData: () -> List<LogData>? = { null },
        message: () -> String
    ) {
        // With an INFO instance (ordinal 2), levels 1 to 3 pass and DEBUG, level 4, is dropped.
        if (logLevel < 1 || logLevel > this.logLevel.ordinal + 1) return
        // Two entries a=1 and b=2 give " a: 1, b: 2".
        val data = logData()?.joinToString(prefix = " ") { "${it.key}: ${it.value}" } ?: ""
        val line = "$instanceId ${message()}$data"
        when (logLevel) {
            1 -> Log.e(TAG, line, throwable)
            2 -> Log.w(TAG, line, throwable)
            3 -> Log.i(TAG, line, throwable)
            4 -> Log.d(TAG, line, throwable)
            else -> Log.v(TAG, line, throwable)
        }
    }

    fun log(
        logLevel: LogLevel,
        throwable: Throwable? = null,
        logData: () -> List<LogData>? = { null },
        message: () -> String
    ) = log(logLevel.ordinal + 1, throwable, logData, message)

    private companion object {
        const val TAG = "MoEngage"
        const val LOG_LEVEL_VERBOSE = 5
    }
}
