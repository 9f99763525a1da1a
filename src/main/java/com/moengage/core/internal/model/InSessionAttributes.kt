/*
 * Holds the attributes of a session, serialized with kotlinx.serialization under fixed keys such
 * as USER_TYPE and utm_source.
 */
package com.moengage.core.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only visitType and dayOfTheWeek can be changed after the object is created. A missing source
 * decodes to its null default.
 */
@Serializable
data class InSessionAttributes(
    @SerialName(value = "USER_TYPE")
    var visitType: VisitType,
    @SerialName(value = "DAY_OF_THE_WEEK")
    var dayOfTheWeek: String,
    @SerialName(value = "TIME_OF_THE_DAY")
    val timeOfTheDay: String,
    @SerialName(value = "utm_source")
    val source: String? = null
)
