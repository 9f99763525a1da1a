/*
 * Stores one instance's user identity, unique id, visit flag and report batches as strings in a
 * preferences file named from the instance id, so separate ids use separate files; maps and
 * batches are kept as JSON text, and batch writes rewrite the whole array.
 */
package com.moengage.core.internal.repository

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * An instance's stored user state and report batches, kept in its own SharedPreferences.
 */
internal class CoreRepository(context: Context, instanceId: String) {

    private val preferences = context.getSharedPreferences("moe_core_$instanceId", Context.MODE_PRIVATE)

    /** The stored identities, null until first stored. */
    fun getUserIdentity(): Map<String, String>? = getMap(KEY_USER_IDENTITY)

    fun storeUserIdentity(identity: Map<String, String>) = putMap(KEY_USER_IDENTITY, identity)

    fun storePreviousUserIdentity(identity: Map<String, String>) = putMap(KEY_PREVIOUS_USER_IDENTITY, identity)

    fun getUserAttributeUniqueId(): String? = preferences.getString(KEY_UNIQUE_ID, null)

    fun storeUserAttributeUniqueId(uniqueId: String) {
        preferences.edit().putString(KEY_UNIQUE_ID, uniqueId).apply()
    }

    /** Whether a visit was marked before; marks one. */
    @Synchronized
    fun markVisit(): Boolean {
        // Synchronized read-then-write: only the first call sees false, and later calls, including
        // those in later processes, see true.
        val visited = preferences.getBoolean(KEY_VISITED, false)
        if (!visited) preferences.edit().putBoolean(KEY_VISITED, true).apply()
        return visited
    }

    @Synchronized
    fun storeBatch(batch: JSONObject) {
        // Reads the whole array, appends and writes it back; the lock keeps a concurrent store or
        // delete on this object from losing an edit.
        preferences.edit().putString(KEY_BATCHES, getBatchArray().put(batch).toString()).apply()
    }

    @Synchronized
    fun getBatches(): List<JSONObject> = getBatchArray().let { array ->
        (0 until array.length()).map { array.getJSONObject(it) }
    }

    @Synchronized
    fun deleteBatch(batchId: String) {
        val kept = JSONArray()
        // Every batch with that id is dropped; an unknown id rewrites the list unchanged.
        getBatches().filter { it.getString("batch_id") != batchId }.forEach { kept.put(it) }
        preferences.edit().putString(KEY_BATCHES, kept.toString()).apply()
    }

    /**
     * When nothing is stored the text is "[]", so getBatches returns an empty list.
     */
    private fun getBatchArray() = JSONArray(preferences.getString(KEY_BATCHES, "[]"))

    private fun getMap(key: String): Map<String, String>? = preferences.getString(key, null)?.let { text ->
        val json = JSONObject(text)
        json.keys().asSequence().associateWith { json.getString(it) }
    }

    private fun putMap(key: String, map: Map<String, String>) {
        preferences.edit().putString(key, JSONObject(map).toString()).apply()
    }

    private companion object {
        /**
         * Changing these keys leaves values stored under the old names unread.
         */
        const val KEY_USER_IDENTITY = "user_identity"
        const val KEY_PREVIOUS_USER_IDENTITY = "previous_user_identity"
        const val KEY_UNIQUE_ID = "user_attribute_unique_id"
        const val KEY_VISITED = "visited"
        const val KEY_BATCHES = "report_batches"
    }
}
