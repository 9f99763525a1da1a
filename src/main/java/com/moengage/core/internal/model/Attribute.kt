package com.moengage.core.internal.model

/**
 * A user attribute: its SDK name and value.
 */
data class Attribute(val name: String, val value: Any)
