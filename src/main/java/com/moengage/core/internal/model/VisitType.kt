package com.moengage.core.internal.model

import kotlinx.serialization.Serializable

/**
 * Whether the user is on the first visit of the instance or has visited before.
 */
@Serializable
enum class VisitType {
    /**
     * A serializable enum: renaming a constant changes its serialized value.
     */
    NEW, RETURNING
}
