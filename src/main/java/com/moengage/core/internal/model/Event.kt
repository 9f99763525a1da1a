package com.moengage.core.internal.model

import com.moengage.core.internal.CoreEvaluator
import com.moengage.core.internal.data.events.getDataPointJson
import com.moengage.core.internal.serializers.JSONObjectSerializer
import com.moengage.core.internal.utils.currentMillis
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.json.JSONObject

/**
 * The event object to be tracked by SDK.
 *
 * @property name the event name
 * @property attributes the data/metadata represented as JSONObject
 * @property time time of creation in milli-seconds
 * @property isInteractiveEvent `true` if the event is evaluated as interactive
 *
 * @suppress
 */
@Serializable
class Event(
    val name: String,
    @Serializable(with = JSONObjectSerializer::class)
    val attributes: JSONObject
) {
    /**
     * Derived from name and attributes at construction, so it is rebuilt on deserialization rather
     * than read from the payload.
     */
    @Transient
    val dataPoint: String = getDataPointJson(
        name = name,
        attributes = attributes
    ).toString()

    /**
     * Set when the object is constructed, not when the event is tracked.
     */
    val time: Long = currentMillis()

    /**
     * Evaluated once from dataPoint, so dataPoint must be initialised first; declaration order
     * matters.
     */
    val isInteractiveEvent: Boolean = CoreEvaluator().isInteractiveEvent(dataPoint)

    override fun toString(): String {
        return "Event{" +
            "name='" + name + '\'' +
            ", attributes=" + attributes +
            ", isInteractiveEvent=" + isInteractiveEvent +
            '}'
    }
}
