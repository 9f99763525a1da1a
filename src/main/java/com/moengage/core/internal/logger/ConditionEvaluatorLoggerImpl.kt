/*
 * Routes log calls from the condition evaluator library into the logger of the owning SdkInstance.
 * Each evaluator level becomes one of the SDK logger's numeric levels.
 */
package com.moengage.core.internal.logger

import com.moengage.condition.evaluator.LogLevel
import com.moengage.core.internal.model.SdkInstance

internal class ConditionEvaluatorLoggerImpl(private val sdkInstance: SdkInstance) :
    com.moengage.condition.evaluator.Logger {

    // Maps the evaluator's log levels to the SDK logger's numeric levels.
    override fun log(logLevel: LogLevel, throwable: Throwable?, message: () -> String) {
        // ERROR becomes 1 and each lower level adds one, up to VERBOSE at 5. Any other level is
        // dropped. The message lambda is handed on without being called here, so it is built only
        // if the SDK logger calls it.
        when (logLevel) {
            LogLevel.ERROR -> sdkInstance.logger.log(1, throwable, message = message)
            LogLevel.WARN -> sdkInstance.logger.log(2, throwable, message = message)
            LogLevel.INFO -> sdkInstance.logger.log(3, throwable, message = message)
            LogLevel.DEBUG -> sdkInstance.logger.log(4, throwable, message = message)
            LogLevel.VERBOSE -> sdkInstance.logger.log(5, throwable, message = message)
            else -> Unit
        }
    }
}
