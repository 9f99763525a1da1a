/*
 * Exception raised when a widget's video cannot be found.
 */
package com.moengage.inapp.internal.exceptions

class VideoNotFoundException(message: String) : Exception(message)
