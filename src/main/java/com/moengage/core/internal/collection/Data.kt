/*
 * Defines a key-value store contract with typed getters, each in a nullable form and a form taking
 * a fallback, plus raw access, bulk read and write, and removal. The typed getters declare
 * ClassCastException, so a stored value of another type may surface as that exception rather than
 * as null.
 */
package com.moengage.core.internal.collection

import org.json.JSONObject

interface Data {

    @Throws(ClassCastException::class)
    fun getInt(key: String): Int?

    @Throws(ClassCastException::class)
    fun getInt(key: String, defaultValue: Int): Int

    @Throws(ClassCastException::class)
    fun getLong(key: String): Long?

    @Throws(ClassCastException::class)
    fun getLong(key: String, defaultValue: Long): Long

    @Throws(ClassCastException::class)
    fun getDouble(key: String): Double?

    @Throws(ClassCastException::class)
    fun getDouble(key: String, defaultValue: Double): Double

    @Throws(ClassCastException::class)
    fun getBoolean(key: String): Boolean?

    @Throws(ClassCastException::class)
    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    @Throws(ClassCastException::class)
    fun getString(key: String): String?

    @Throws(ClassCastException::class)
    fun getString(key: String, defaultValue: String): String?

    @Throws(ClassCastException::class)
    fun getJSONObject(key: String): JSONObject?

    @Throws(ClassCastException::class)
    fun getJSONObject(key: String, defaultValue: JSONObject): JSONObject?

    fun <T, S> getMap(key: String): Map<T, S>?

    fun <T, S> getMap(key: String, defaultValue: Map<T, S>): Map<T, S>

    /**
     * Returns all entries as one map whose values may be null, unlike put, which accepts only a
     * non-null value.
     */
    fun getAll(): Map<String, Any?>

    fun put(key: String, value: Any)

    fun remove(key: String)

    fun get(key: String): Any?

    fun putAll(data: Map<String, Any?>)
}
