package com.moengage.core.internal

import org.json.JSONObject

internal class CoreEvaluator {

    /**
     * An event is interactive unless its attributes hold "NON_INTERACTIVE" set to true or 1.
     */
    fun isInteractiveEvent(dataPoint: String): Boolean {
        val flag = JSONObject(dataPoint).optJSONObject("attributes")?.opt("NON_INTERACTIVE")
        // Only Boolean true or Int 1 count; a string "true" stays interactive.
        return !(flag == true || flag == 1)
    }
}
