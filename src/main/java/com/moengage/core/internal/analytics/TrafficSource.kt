package com.moengage.core.internal.analytics

import org.json.JSONObject

/**
 * The traffic source as JSON ({"utm_source": source}), or null when there is no source.
 */
fun trafficSourceToJson(source: String?): JSONObject? =
    if (source.isNullOrBlank()) null else JSONObject().put("utm_source", source)
