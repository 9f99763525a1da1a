/*
 * Supplies map-backed Data objects: buildDataMap fills a new DataMap through the builder lambda,
 * emptyDataMap returns one with nothing in it, and every getter reads the same insertion-ordered
 * map that put, putAll and remove change.
 */
package com.moengage.core.internal.collection

import org.json.JSONObject

/**
 * Builds a [Data] backed by a map, filled by [builder].
 */
fun buildDataMap(builder: Data.() -> Unit): Data = DataMap().apply(builder)

fun emptyDataMap(): Data = DataMap()

/**
 * [Data] over an insertion-ordered map. Typed getters cast the stored value, so a value of another
 * type (a Long read as Int too) throws ClassCastException.
 */
private class DataMap : Data {

    private val map = LinkedHashMap<String, Any?>()

    // A stored Long such as 5L makes this cast throw ClassCastException rather than convert; a
    // missing key or a stored null gives null, so the default overload returns its default.
    override fun getInt(key: String): Int? = map[key] as Int?

    override fun getInt(key: String, defaultValue: Int): Int = getInt(key) ?: defaultValue

    override fun getLong(key: String): Long? = map[key] as Long?

    override fun getLong(key: String, defaultValue: Long): Long = getLong(key) ?: defaultValue

    override fun getDouble(key: String): Double? = map[key] as Double?

    override fun getDouble(key: String, defaultValue: Double): Double = getDouble(key) ?: defaultValue

    override fun getBoolean(key: String): Boolean? = map[key] as Boolean?

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = getBoolean(key) ?: defaultValue

    override fun getString(key: String): String? = map[key] as String?

    override fun getString(key: String, defaultValue: String): String? = getString(key) ?: defaultValue

    override fun getJSONObject(key: String): JSONObject? = map[key] as JSONObject?

    override fun getJSONObject(key: String, defaultValue: JSONObject): JSONObject? =
        getJSONObject(key) ?: defaultValue

    // The cast checks only that the value is a Map; wrong key or value types fail later, where the
    // elements are used.
    @Suppress("UNCHECKED_CAST")
    override fun <T, S> getMap(key: String): Map<T, S>? = map[key] as Map<T, S>?

    override fun <T, S> getMap(key: String, defaultValue: Map<T, S>): Map<T, S> =
        getMap(key) ?: defaultValue

    // toMap returns a new map, so later puts do not show in the result.
    override fun getAll(): Map<String, Any?> = map.toMap()

    override fun put(key: String, value: Any) {
        map[key] = value
    }

    override fun remove(key: String) {
        map.remove(key)
    }

    override fun get(key: String): Any? = map[key]

    override fun putAll(data: Map<String, Any?>) {
        map.putAll(data)
    }

    override fun toString(): String = "Data$map"
}
