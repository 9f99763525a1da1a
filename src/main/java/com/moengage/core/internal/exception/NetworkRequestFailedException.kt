package com.moengage.core.internal.exception

/** The API server answered with an error or could not be reached. */
class NetworkRequestFailedException(message: String, cause: Throwable? = null) : Exception(message, cause)
