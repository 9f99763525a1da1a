/*
 * Holds a width and height pair, both changeable after creation.
 */
package com.moengage.core.internal.model

data class ViewDimension(var width: Int, var height: Int)
