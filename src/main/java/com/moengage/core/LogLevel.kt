package com.moengage.core

/**
 * Log levels of the SDK logger, from the most to the least severe; the numeric level is
 * the ordinal plus one (ERROR = 1 … VERBOSE = 5).
 */
enum class LogLevel {
    /**
     * Order matters: Logger derives each numeric level from the ordinal plus one.
     */
    ERROR, WARN, INFO, DEBUG, VERBOSE
}
