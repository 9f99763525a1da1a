package com.moengage.inapp.internal

import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.repository.InAppCache

/**
 * Knows which events trigger which campaigns of the instance.
 */
internal class TriggeredInAppHandler(private val sdkInstance: SdkInstance, private val cache: InAppCache) {

    private val tag = "InApp_8.8.1_TriggeredInAppHandler"

    /** Event name -> ids of the campaigns that event triggers, as of the last meta sync. */
    @Volatile
    var campaignsForEvent: Map<String, Set<String>> = emptyMap()
        private set

    /** Rebuilds [campaignsForEvent] from the cached campaigns. */
    fun onMetaSyncCompleted() {
        // Built in a local map and published in one write, so readers never see a half-built map.
        val map = mutableMapOf<String, MutableSet<String>>()
        for (campaign in cache.campaigns) {
            // Duplicate trigger events collapse; one event can map to many campaigns.
            campaign.triggerEvents.forEach { map.getOrPut(it) { mutableSetOf() }.add(campaign.campaignId) }
        }
        campaignsForEvent = map
        sdkInstance.logger.log { "$tag onMetaSyncCompleted() : trigger events: $map" }
    }
}
