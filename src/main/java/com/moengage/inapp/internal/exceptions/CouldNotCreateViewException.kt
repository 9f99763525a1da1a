/*
 * Exception raised when a nudge view cannot be built.
 */
package com.moengage.inapp.internal.exceptions

class CouldNotCreateViewException(message: String) : Exception(message)
