package com.moengage.inapp.internal.testinapp

import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.model.testinapp.TestInAppEventTrackingData
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps, per instance and in memory, the test in-app events tracked so far.
 */
internal object TestInAppEventHelper {

    private const val tag = "InApp_8.8.1_TestInAppEventHelper"

    /**
     * Keyed by instance id. Each list is guarded by a lock on the list itself.
     */
    private val events = ConcurrentHashMap<String, MutableList<TestInAppEventTrackingData>>()

    /** Records [data] for the instance. */
    fun trackTestInAppEvent(sdkInstance: SdkInstance, data: TestInAppEventTrackingData) {
        sdkInstance.logger.log { "$tag trackTestInAppEvent() : $data" }
        // Two threads may both build a list here, but getOrPut on a ConcurrentHashMap keeps only
        // one, so no event is lost.
        events.getOrPut(sdkInstance.instanceMeta.instanceId) { mutableListOf() }.let {
            // Adds under the list's lock, the same lock getTrackedEvents copies under.
            synchronized(it) { it.add(data) }
        }
    }

    /** The test in-app events tracked for the instance, oldest first. */
    fun getTrackedEvents(sdkInstance: SdkInstance): List<TestInAppEventTrackingData> =
        events[sdkInstance.instanceMeta.instanceId]?.let { synchronized(it) { it.toList() } } ?: emptyList()
}
