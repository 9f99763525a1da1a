// Stand-in for the outside condition-evaluator library (not served here): only the members the app calls.
package com.moengage.condition.evaluator

enum class LogLevel {
    ERROR, WARN, INFO, DEBUG, VERBOSE
}

interface Logger {
    fun log(logLevel: LogLevel, throwable: Throwable?, message: () -> String)
}
