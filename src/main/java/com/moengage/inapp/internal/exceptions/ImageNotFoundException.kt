/*
 * Exception raised when an image for a widget cannot be found.
 */
package com.moengage.inapp.internal.exceptions

class ImageNotFoundException(message: String) : Exception(message)
