/*
 * Checks how several models serialize with kotlinx serialization and what Event derives from its
 * attributes. InSessionAttributes round-trips through its serial names. Event encodes its
 * attributes as a JSON string and builds a data point with name, attributes and time. The default
 * storage and registration configs encode with their flags off.
 */
package com.moengage.core.internal.model

import com.moengage.core.config.*
import com.moengage.core.internal.serializers.toJsonObject
import com.moengage.core.internal.utils.currentMillis
import kotlinx.serialization.json.Json
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelsTest {
    @Test
    fun modelsSerializeWithTheirSerialNamesAndEventsHoldTheirData() {
        val attributes = InSessionAttributes(VisitType.NEW, "MONDAY", "10:00")
        val json = """{"USER_TYPE":"NEW","DAY_OF_THE_WEEK":"MONDAY","TIME_OF_THE_DAY":"10:00"}"""
        assertEquals(json, attributes.toJsonObject().toString())
        // Replacing the closing brace adds utm_source to the JSON, so decoding must give a copy
        // with a returning visit type and source g.
        assertEquals(attributes.copy(visitType = VisitType.RETURNING, source = "g"), Json.decodeFromString(
            InSessionAttributes.serializer(), json.replace("NEW", "RETURNING").replace("}", ""","utm_source":"g"}""")))

        // The event's time is taken while it is built, so it must fall between the two
        // currentMillis readings.
        val before = currentMillis()
        val event = Event("buy", JSONObject().put("p", 1))
        val range = before..currentMillis()
        val all = Json { encodeDefaults = true }
        assertEquals("""{"name":"buy","attributes":"{\"p\":1}","time":${event.time},"isInteractiveEvent":true}""",
            all.encodeToString(Event.serializer(), event))
        // A decoded event derives isInteractiveEvent from its attributes, so NON_INTERACTIVE true
        // makes it false.
        val decoded = all.decodeFromString(Event.serializer(), """{"name":"buy","attributes":"{\"NON_INTERACTIVE\":true}","time":5}""")
        assertEquals(listOf("buy", 5L, false), listOf(JSONObject(decoded.dataPoint).getString("name"), decoded.time, decoded.isInteractiveEvent))
        assertEquals("""{"storageEncryptionConfig":{"isEncryptionEnabled":false}}""",
            Json.encodeToString(StorageSecurityConfig.serializer(), StorageSecurityConfig.defaultConfig()))
        assertEquals("""{"isRegistrationEnabled":false}""",
            Json.encodeToString(UserRegistrationConfig.serializer(), UserRegistrationConfig.defaultConfig()))

        val point = JSONObject(event.dataPoint)
        assertEquals("""{"p":1}""", point.getJSONObject("attributes").toString())
        assertTrue(point.getString("name") == "buy" && point.getLong("time") in range && event.time in range)
        // NON_INTERACTIVE set to true or 1 makes the event non-interactive. False and the string
        // "true" leave it interactive.
        assertEquals(listOf(false, false, true, true), listOf(true, 1, false, "true").map {
            Event("e", JSONObject().put("NON_INTERACTIVE", it)).isInteractiveEvent
        })
    }
}
