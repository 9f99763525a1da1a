package com.moengage.core.internal.serializers

import com.moengage.core.internal.model.InSessionAttributes
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * The attributes under their serial names; a null source is left out.
 */
fun InSessionAttributes.toJsonObject(): JsonObject =
    Json.encodeToJsonElement(InSessionAttributes.serializer(), this).jsonObject
