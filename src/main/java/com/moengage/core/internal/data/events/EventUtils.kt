package com.moengage.core.internal.data.events

import com.moengage.core.internal.utils.currentMillis
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

/**
 * The data point of an event: {"name", "attributes", "time" (epoch millis)}.
 */
fun getDataPointJson(name: String, attributes: JSONObject): JSONObject =
    JSONObject().put("name", name).put("attributes", attributes).put("time", currentMillis())

/**
 * A copy of the attributes in the form the condition evaluator compares: dates (also nested ones)
 * become epoch millis.
 */
fun transformEventAttributesForEvaluationPackage(attributes: JSONObject): JSONObject =
    transformForEvaluation(attributes) as JSONObject

/**
 * Builds new objects and arrays instead of editing them, so the caller's attributes keep their
 * Date values; dates inside arrays inside objects also become millis.
 */
private fun transformForEvaluation(value: Any?): Any? = when (value) {
    is Date -> value.time
    is JSONObject -> JSONObject().also { copy ->
        value.keys().forEach { copy.put(it, transformForEvaluation(value.get(it))) }
    }
    is JSONArray -> JSONArray().also { copy ->
        for (i in 0 until value.length()) copy.put(transformForEvaluation(value.get(i)))
    }
    else -> value
}
