package com.moengage.inapp.internal.repository

import android.content.Context
import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.exception.NetworkRequestFailedException
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.postJson
import com.moengage.core.internal.utils.currentSeconds
import kotlinx.serialization.json.JsonObject
import org.json.JSONArray
import org.json.JSONObject

/** A campaign's meta: its id, expiry (epoch seconds) and the events that trigger it. */
internal data class CampaignMeta(val campaignId: String, val expiryTime: Long, val triggerEvents: List<String>)

/** The instance's in-memory copy of the stored campaigns. */
internal class InAppCache {
    /**
     * updateCache replaces the whole list, and other threads read it.
     */
    @Volatile
    var campaigns: List<CampaignMeta> = emptyList()
        internal set
}

/**
 * The instance's in-app meta: fetched from the API server, kept in the instance's SharedPreferences.
 */
internal class InAppRepository(context: Context, private val sdkInstance: SdkInstance) {

    private val tag = "InApp_8.8.1_InAppRepository"

    /**
     * One preferences file per SDK instance, so each instance keeps its own campaigns.
     */
    private val preferences =
        context.getSharedPreferences("moe_inapp_${sdkInstance.instanceMeta.instanceId}", Context.MODE_PRIVATE)

    /**
     * The cache stays empty until updateCache runs.
     */
    val cache = InAppCache()

    /** Time of the last successful meta sync in epoch seconds, 0 when none. */
    fun getLastSyncTime(): Long = preferences.getLong(KEY_LAST_SYNC_TIME, 0L)

    /** Seconds between meta syncs, as last given by the server. */
    fun getApiSyncInterval(): Long = preferences.getLong(KEY_SYNC_INTERVAL, DEFAULT_SYNC_INTERVAL)

    /**
     * POSTs the device's state to the in-app meta endpoint and stores the campaigns, sync interval
     * and sync time of the answer.
     */
    @Throws(NetworkRequestDisabledException::class, NetworkRequestFailedException::class)
    fun fetchInAppCampaignMeta(
        deviceType: String,
        isNotificationEnabled: Boolean,
        attributes: JsonObject,
        identities: JsonObject
    ) {
        // Attributes and identities are parsed again from their kotlinx form into org.json,
        // because the request body is an org.json object.
        val body = JSONObject()
            .put("device_type", deviceType)
            .put("notification_enabled", isNotificationEnabled)
            .put("attributes", JSONObject(attributes.toString()))
            .put("identifiers", JSONObject(identities.toString()))
        val response = postJson(sdkInstance, META_PATH, body)
        // A response without campaigns stores an empty list, which replaces the stored campaigns.
        val campaigns = response.optJSONArray("campaigns") ?: JSONArray()
        val editor = preferences.edit()
            .putString(KEY_CAMPAIGNS, campaigns.toString())
            .putLong(KEY_LAST_SYNC_TIME, currentSeconds())
        // The interval is stored only when the server sends one. Otherwise the last stored value
        // stays, or 900 seconds if none was stored.
        if (response.has("sync_interval")) editor.putLong(KEY_SYNC_INTERVAL, response.getLong("sync_interval"))
        // commit() writes synchronously and blocks until the data is on disk.
        editor.commit()
        sdkInstance.logger.log { "$tag fetchInAppCampaignMeta() : stored ${campaigns.length()} campaigns" }
    }

    /** Deletes the stored campaigns whose expiry time has passed. */
    fun deleteExpiredCampaigns() {
        val now = currentSeconds()
        val stored = storedCampaigns()
        val kept = JSONArray()
        for (i in 0 until stored.length()) {
            val campaign = stored.getJSONObject(i)
            // A campaign without expiry_time never expires. One expiring at exactly now is kept.
            if (campaign.optLong("expiry_time", Long.MAX_VALUE) >= now) kept.put(campaign)
        }
        // The list is written back even when nothing has expired.
        preferences.edit().putString(KEY_CAMPAIGNS, kept.toString()).commit()
        sdkInstance.logger.log { "$tag deleteExpiredCampaigns() : deleted ${stored.length() - kept.length()}" }
    }

    /** Loads the stored campaigns into [cache]. */
    fun updateCache() {
        val stored = storedCampaigns()
        // A stored campaign without campaign_id makes getString throw before this assignment, so
        // the cache keeps its previous list.
        cache.campaigns = (0 until stored.length()).map { i ->
            val campaign = stored.getJSONObject(i)
            val events = campaign.optJSONArray("trigger_events") ?: JSONArray()
            CampaignMeta(
                campaign.getString("campaign_id"),
                campaign.optLong("expiry_time", Long.MAX_VALUE),
                (0 until events.length()).map { events.getString(it) }
            )
        }
        sdkInstance.logger.log { "$tag updateCache() : ${cache.campaigns.map { it.campaignId }}" }
    }

    /**
     * Nothing stored reads as an empty array.
     */
    private fun storedCampaigns() = JSONArray(preferences.getString(KEY_CAMPAIGNS, null) ?: "[]")

    private companion object {
        const val META_PATH = "/v1/inapp/meta"
        const val KEY_CAMPAIGNS = "campaigns"
        const val KEY_SYNC_INTERVAL = "sync_interval"
        const val KEY_LAST_SYNC_TIME = "last_sync_time"
        // 900 seconds is 15 minutes. It applies until the server sends an interval.
        const val DEFAULT_SYNC_INTERVAL = 900L
    }
}
