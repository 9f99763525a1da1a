package com.moengage.core.internal.exception

/** The instance's remote config marks the account or SDK disabled; no request is made. */
class NetworkRequestDisabledException(message: String) : Exception(message)
