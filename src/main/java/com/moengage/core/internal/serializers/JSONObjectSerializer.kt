/*
 * Lets kotlinx.serialization carry org.json objects as strings: serialize writes the toString text
 * and deserialize parses it back.
 */
package com.moengage.core.internal.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.json.JSONObject

/**
 * Serializes a JSONObject as its JSON string.
 */
object JSONObjectSerializer : KSerializer<JSONObject> {
    /**
     * A STRING kind embeds the object as one quoted string, not as a nested JSON object.
     */
    override val descriptor = PrimitiveSerialDescriptor("org.json.JSONObject", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: JSONObject) = encoder.encodeString(value.toString())

    /**
     * Text that is not a JSON object throws JSONException.
     */
    override fun deserialize(decoder: Decoder): JSONObject = JSONObject(decoder.decodeString())
}
