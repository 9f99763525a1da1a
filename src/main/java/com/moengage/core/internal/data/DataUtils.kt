package com.moengage.core.internal.data

import com.moengage.core.internal.model.DataTypes
import com.moengage.core.internal.notifier.state.UserStateData
import java.util.Date
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.json.JSONArray
import org.json.JSONObject

/**
 * SDK attribute names mapped to the names the backend knows them by.
 */
val BACKEND_NAME_MAPPER: Map<String, String> = mapOf("USER_ATTRIBUTE_UNIQUE_ID" to "uid")

/**
 * Types not listed, e.g. Short or Map, are OTHER.
 */
fun getDataType(value: Any): DataTypes = when (value) {
    is String -> DataTypes.STRING
    is Boolean -> DataTypes.BOOLEAN
    is Int -> DataTypes.INTEGER
    is Long -> DataTypes.LONG
    is Float -> DataTypes.FLOAT
    is Double -> DataTypes.DOUBLE
    is Date -> DataTypes.DATE
    is JSONObject -> DataTypes.JSON_OBJECT
    is JSONArray -> DataTypes.JSON_ARRAY
    else -> DataTypes.OTHER
}

/**
 * The identities as a flat JSON object; [uid] is added as "uid" when the identities hold none, and
 * non-empty [previousIdentities] go in a nested "previous_identities" object.
 */
fun getIdentityJson(
    uid: String?,
    identities: Map<String, String>?,
    previousIdentities: Map<String, String>?
): JsonObject = buildJsonObject {
    // E.g. uid "u1" with identities {"email": "a"} gives {"email": "a", "uid": "u1"}.
    identities?.forEach { (key, value) -> put(key, JsonPrimitive(value)) }
    // An explicit "uid" in identities wins over the uid argument.
    if (uid != null && identities?.containsKey("uid") != true) put("uid", JsonPrimitive(uid))
    // Null or empty previous identities leave the key out entirely.
    if (!previousIdentities.isNullOrEmpty()) {
        put("previous_identities", buildJsonObject {
            previousIdentities.forEach { (key, value) -> put(key, JsonPrimitive(value)) }
        })
    }
}

/**
 * The identity JSON of a user-state change: its "uid", "identities" and "previousIdentities".
 */
internal fun UserStateData.mapUserIdentifiersJson(): JsonObject =
    getIdentityJson(data.getString("uid"), data.getMap("identities"), data.getMap("previousIdentities"))
