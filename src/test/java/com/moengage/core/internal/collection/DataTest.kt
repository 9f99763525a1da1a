/*
 * Checks that every typed getter of Data throws ClassCastException when the stored value has
 * another type. It reads a Long as int, double or string, and a String as long, boolean or JSON
 * object.
 */
package com.moengage.core.internal.collection

import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataTest {
    @Test
    fun typedGettersThrowOnAnotherType() {
        val data = buildDataMap { put("long", 1L); put("text", "t") }
        listOf<Data.() -> Any?>({ getInt("long") }, { getDouble("long", 0.0) }, { getString("long") },
            { getLong("text") }, { getBoolean("text", false) }, { getJSONObject("text") })
            .forEach { assertThrows(ClassCastException::class.java) { data.it() } }
    }
}
