package com.moengage.inapp.internal

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.data.getIdentityJson
import com.moengage.core.internal.data.mapUserIdentifiersJson
import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.exception.NetworkRequestFailedException
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.state.UserStateData
import com.moengage.core.internal.serializers.toJsonObject
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.internal.utils.currentSeconds
import com.moengage.inapp.internal.model.SyncType
import com.moengage.inapp.internal.model.testinapp.TestInAppEventTrackingData
import com.moengage.inapp.internal.testinapp.TestInAppEventHelper
import kotlinx.serialization.json.JsonObject

internal class MetaSyncManager(private val sdkInstance: SdkInstance) {

    private val tag = "InApp_8.8.1_MetaSyncManager"

    private val metaSyncLock = Any()

    /**
     * This starts as an empty map, but resetMetaSyncStatus sets it to null. The two values compare
     * differently in shouldTriggerImmediateSync.
     */
    private var previouslySyncedUserIdentity: Map<String, String>? = emptyMap()

    /**
     * Manages the queue of pending immediate synchronization requests.
     *
     * This list holds `UserStateData` objects that represent requests to sync
     * user identifiers when a sync operation is already in progress and new
     * immediate sync requests cannot be processed. Once the current sync
     * completes, follow up requests are removed and processed.
     */
    private val pendingImmediateSyncs: MutableList<UserStateData> = mutableListOf()

    /**
     * Represents whether a sync operation is currently in progress.
     * This flag is set to `true` when a sync process begins and reset to `false` after completion.
     */
    private var isSyncInProgress = false

    /**
     * The last unique identifier (UID) that was used for synchronization.
     * This is preserved between syncs to compare the current UID with the last synchronized one.
     */
    private var previouslySyncedUID: String? = null

    /**
     * Indicates whether the last sync attempt was successful or not.
     */
    private var isMetaSyncSuccessful = false

    /**
     * Indicates whether the meta sync has been attempted.
     * This flag is used to determine if the meta sync has been completed
     * regardless of its success or failure.
     */
    internal var hasMetaSyncCompleted = false

    /**
     * Indicates whether the meta sync has completed successfully.
     * This function checks whether the meta sync has been completed and if it was successful.
     */
    internal fun isMetaSyncSuccessful(): Boolean {
        // Both flags are required: isMetaSyncSuccessful alone may still hold a value from before
        // the last reset.
        return hasMetaSyncCompleted && isMetaSyncSuccessful
    }

    /**
     * Indicates whether the meta sync has completed but failed.
     * This property returns `true` if the meta sync has been completed and it was not successful.
     */
    internal val hasMetaSyncFailed: Boolean
        get() {
            return hasMetaSyncCompleted && !isMetaSyncSuccessful
        }

    /**
     * Resets the state of the MetaSyncManager to allow re-initialization of the meta sync process.
     */
    internal fun resetMetaSyncStatus() {
        sdkInstance.logger.log(
            message = { "$tag resetMetaSyncStatus() : Reset InApp Meta sync status" }
        )
        // Clearing the stored UID and identities makes the next immediate request compare against
        // null. That usually differs from real user state, which forces a fresh sync.
        hasMetaSyncCompleted = false
        isMetaSyncSuccessful = false
        previouslySyncedUID = null
        previouslySyncedUserIdentity = null
    }

    /**
     * Synchronizes metadata with the MoEngage server.
     *
     * This function handles the initiation of a metadata sync operation, taking into account
     * the type of sync requested and whether there's a pending sync request.
     * For immediate sync requests, it checks if a sync is already in progress and either queues the
     * request or proceeds with the sync if conditions are met.
     *
     * For other sync requests, it checks if a sync is required based on the last sync time and
     * the configured sync interval.
     *
     * @param context The application context.
     * @param syncType The type of sync to perform.
     * @param userStateData The user state data to be synced. This is required for immediate sync requests.
     * @param onMetaSyncSuccess Callback function to be executed upon successful meta sync.
     * @param onMetaSyncFailed Callback function to be executed if the meta sync fails.
     */
    internal fun syncMeta(
        context: Context,
        syncType: SyncType,
        userStateData: UserStateData? = null,
        onMetaSyncSuccess: (context: Context) -> Unit,
        onMetaSyncFailed: (context: Context) -> Unit
    ) {
        // The whole sync, including the network fetch, runs while holding this lock, so concurrent
        // callers wait rather than run in parallel. The lock is reentrant, which lets the
        // recursive calls from triggerPendingSync re-enter on the same thread.
        synchronized(metaSyncLock) {
            sdkInstance.logger.log(
                message = { "$tag syncMeta() : $userStateData, syncType: $syncType" })

            // Only an immediate request that carries user state takes the identifier-comparison
            // path. An IMMEDIATE request with null userStateData falls through to the interval
            // check below, like any other sync type.
            if (syncType == SyncType.IMMEDIATE && userStateData != null) {
                // A request that arrives while a sync is running is queued, not dropped. The queue
                // is drained one entry at a time by triggerPendingSync once the running sync ends.
                if (isSyncInProgress) {
                    sdkInstance.logger.log(
                        LogLevel.DEBUG,
                        message = { "$tag syncMeta(): Sync already in progress, adding to pendingImmediateSyncs" }
                    )
                    pendingImmediateSyncs.add(userStateData)
                    sdkInstance.logger.log(
                        LogLevel.DEBUG,
                        message = { "$tag syncMeta(): pendingImmediateSyncs: ${pendingImmediateSyncs.size}" }
                    )
                    return
                }
                if (!shouldTriggerImmediateSync(
                        previouslySyncedUID,
                        previouslySyncedUserIdentity,
                        userStateData
                    )
                ) {
                    sdkInstance.logger.log(
                        LogLevel.DEBUG,
                        message = { "$tag syncMeta(): user identifiers are unchanged, cancelling sync with $syncType" }
                    )
                    // Even when nothing is synced, the queue is still drained. When the queue is
                    // empty, this marks the meta sync as completed and clears the in-progress
                    // flag.
                    triggerPendingSync(context, syncType, onMetaSyncSuccess, onMetaSyncFailed)
                } else {
                    // The identifiers are stored before the network call, as in
                    // fetchUserIdentitiesAndSyncMeta, so later immediate requests are compared
                    // against the values this sync sent.
                    previouslySyncedUID = userStateData.data.getString("uid")
                    previouslySyncedUserIdentity = userStateData.data.getMap("identities")
                    syncMeta(
                        context,
                        userStateData.mapUserIdentifiersJson(),
                        onMetaSyncSuccess,
                        onMetaSyncFailed
                    )
                }
            } else {
                sdkInstance.logger.log(
                    message = { "$tag syncMeta() : will try syncing meta" }
                )
                val inAppRepository = InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                if (isSyncRequired(
                        inAppRepository.getLastSyncTime(),
                        currentSeconds(),
                        inAppRepository.getApiSyncInterval(),
                        isMetaSyncSuccessful()
                    )
                ) {
                    fetchUserIdentitiesAndSyncMeta(context, onMetaSyncSuccess, onMetaSyncFailed)
                }
            }
        }
    }

    /**
     * Synchronizes the meta-data with the provided user identities.
     *
     * This method is responsible for fetching the necessary in-session attributes,
     * and then triggers the server-side meta synchronization process through the InAppRepository.
     * It handles both successful and failed sync scenarios by invoking the appropriate callback.
     *
     * @param context The application context.
     * @param identities The identities identifying the user.
     * @param onMetaSyncSuccess A callback to be invoked upon successful synchronization.
     * @param onMetaSyncFailed A callback to be invoked upon failed synchronization.
     */
    private fun syncMeta(
        context: Context,
        identities: JsonObject,
        onMetaSyncSuccess: (context: Context) -> Unit,
        onMetaSyncFailed: (context: Context) -> Unit,
    ) {
        try {
            sdkInstance.logger.log(
                message = { "$tag syncMeta() :  identifiers: $identities " }
            )
            // This is set before any network work, so requests that arrive during the fetch are
            // queued instead of starting a second sync.
            isSyncInProgress = true
            val inAppRepository = InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            val deviceType = CoreUtils.getDeviceType(context)
            val isNotificationEnabled = CoreUtils.isNotificationEnabled(context)
            val attributes = CoreInternalHelper.getInSessionAttributes(context, sdkInstance)
            inAppRepository.fetchInAppCampaignMeta(
                deviceType,
                isNotificationEnabled,
                attributes.toJsonObject(),
                identities
            )
            // Expired campaigns are deleted only after a successful fetch, and before the cache is
            // rebuilt, so the cache never holds campaigns that were just removed.
            inAppRepository.deleteExpiredCampaigns()
            inAppRepository.updateCache()
            InAppInstanceProvider.getTriggeredInAppHandlerInstance(
                context,
                sdkInstance
            ).onMetaSyncCompleted()
            // The success flag is set before onMetaSyncCompleted and the callback, so
            // isMetaSyncSuccessful() already returns true inside onMetaSyncSuccess.
            isMetaSyncSuccessful = true
            onMetaSyncCompleted()
            onMetaSyncSuccess(context)
        } catch (e: Throwable) {
            if (e is NetworkRequestFailedException) {
                sdkInstance.logger.log(
                    LogLevel.ERROR,
                    e,
                    message = { "$tag syncMeta() : Meta Sync API Failed" })
                TestInAppEventHelper.trackTestInAppEvent(
                    sdkInstance,
                    TestInAppEventTrackingData(
                        "TEST_INAPP_META_SYNC_FAIL",
                        currentState = getCurrentState(sdkInstance)
                    )
                )
            } else if (e is NetworkRequestDisabledException) {
                sdkInstance.logger.log(
                    LogLevel.ERROR,
                    message = { "$tag syncMeta() : Account or SDK Disabled." }
                )
            } else {
                sdkInstance.logger.log(
                    LogLevel.ERROR,
                    e,
                    message = { "$tag syncMeta() : " })
            }
            // Any Throwable counts as a failed attempt. hasMetaSyncCompleted still becomes true,
            // so hasMetaSyncFailed reports true until a later sync succeeds or the status is
            // reset.
            isMetaSyncSuccessful = false
            onMetaSyncCompleted()
            onMetaSyncFailed(context)
        } finally {
            // This runs after both success and failure, so one failed request never blocks the
            // queued ones. Each queued entry is re-run as IMMEDIATE, which recurses through
            // syncMeta until the queue is empty.
            triggerPendingSync(context, SyncType.IMMEDIATE, onMetaSyncSuccess, onMetaSyncFailed)
        }
    }

    /**
     * Fetches user identities and triggers the meta synchronization process.
     *
     * This method retrieves the user's unique identities and UID,
     * and then passes them to the server-side meta synchronization process through InAppRepository.
     * It also handles the success and failure cases by invoking the provided callbacks.
     *
     * @param context The application context.
     * @param onMetaSyncSuccess A callback to be invoked upon successful synchronization.
     * @param onMetaSyncFailed A callback to be invoked upon failed synchronization.
     */
    private fun fetchUserIdentitiesAndSyncMeta(
        context: Context,
        onMetaSyncSuccess: (context: Context) -> Unit,
        onMetaSyncFailed: (context: Context) -> Unit
    ) {
        sdkInstance.logger.log(LogLevel.DEBUG, message = { "$tag fetchUserIdentitiesAndSyncMeta():" })
        // The identities are stored before the network call, so they become the baseline for later
        // immediate comparisons even if this sync fails.
        previouslySyncedUserIdentity = CoreInternalHelper.getUserIdentities(context, sdkInstance)
        previouslySyncedUID = CoreInternalHelper.getUserUniqueId(context, sdkInstance)
        sdkInstance.logger.log(
            LogLevel.DEBUG,
            message = { "$tag fetchUserIdentitiesAndSyncMeta(): user identity: ${previouslySyncedUserIdentity.toString()}, uid: ${previouslySyncedUID}" }
        )
        syncMeta(
            context,
            getIdentityJson(previouslySyncedUID, previouslySyncedUserIdentity, null),
            onMetaSyncSuccess,
            onMetaSyncFailed
        )
    }

    /**
     * Determines if a synchronization should be triggered.
     *
     * This method checks if a synchronization is needed based on the time elapsed
     * since the last synchronization and the configured synchronization interval.
     *
     * @param lastSyncTime The timestamp of the last synchronization in seconds.
     * @param currentTime The current timestamp in seconds.
     * @param apiSyncInterval The interval between synchronizations in seconds.
     * @param isMetaSyncSuccessful A flag indicating whether the previous metadata sync was successful.
     * @return `true` if a synchronization should be triggered, `false` otherwise.
     */
    internal fun isSyncRequired(
        lastSyncTime: Long,
        currentTime: Long,
        apiSyncInterval: Long,
        isMetaSyncSuccessful: Boolean,
    ): Boolean {
        sdkInstance.logger.log(
            LogLevel.DEBUG,
            message = { "$tag isServerSyncRequired(): " }
        )
        // A failed or never-completed sync always forces a retry, whatever the timing. Otherwise
        // the comparison is strict: with lastSyncTime 1000 and apiSyncInterval 900, a currentTime
        // of 1901 syncs but 1900 does not.
        return !isMetaSyncSuccessful || lastSyncTime + apiSyncInterval < currentTime
    }

    /**
     * Decides if a new immediate server synchronization should be triggered based on changes to user identifiers.
     *
     * This method compares the provided `userStateData` against the previously synchronized UID (`previousUid`)
     * and user identities (`previousIdentities`). If there is any difference in either the UID or the identifiers,
     * it implies that an immediate sync should be triggered to keep the server updated.
     *
     * @param previousUid The UID from the previous synchronization.
     * @param previousIdentities The user identities from the previous synchronization.
     * @param userStateData The current user data to potentially be synced.
     * @return `true` if an immediate sync should be performed, `false` otherwise.
     */
    internal fun shouldTriggerImmediateSync(
        previousUid: String?,
        previousIdentities: Map<String, String>?,
        userStateData: UserStateData?,
    ): Boolean {
        val userState = userStateData?.data?.getMap<String, String>("identities")
        val uid = userStateData?.data?.getString("uid")
        // Both values are compared by equality, and a null differs from an empty map. With
        // previouslySyncedUserIdentity at its initial empty map, user state that has no identities
        // map (null) still triggers a sync. After resetMetaSyncStatus sets it to null, that same
        // state does not differ on identities.
        return uid != previousUid || userState != previousIdentities
    }

    /**
     * Attempts to trigger the next pending synchronization request if any are available.
     *
     * This method is called after a sync operation has completed. It retrieves and removes
     * the next `UserStateData` from `pendingImmediateSyncs` and initiates a new sync operation
     * for it. If no pending requests are found, it resets the `isSyncInProgress` flag.
     *
     * @param context The application context.
     * @param syncType The type of synchronization to perform.
     * @param onMetaSyncSuccess Callback invoked upon successful completion of a meta sync.
     * @param onMetaSyncFailed Callback invoked upon failure of a meta sync.
     */
    private fun triggerPendingSync(
        context: Context,
        syncType: SyncType,
        onMetaSyncSuccess: (context: Context) -> Unit,
        onMetaSyncFailed: (context: Context) -> Unit,
    ) {
        try {
            sdkInstance.logger.log(
                message = { "$tag triggerPendingSync(): pendingImmediateSyncs: ${pendingImmediateSyncs.size}" }
            )
            if (pendingImmediateSyncs.isNotEmpty()) {
                // Removing from the head keeps queued requests in arrival order (FIFO).
                val nextSync = pendingImmediateSyncs.removeAt(0)
                syncMeta(context, syncType, nextSync, onMetaSyncSuccess, onMetaSyncFailed)
            } else {
                onMetaSyncCompleted()
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(
                LogLevel.ERROR,
                e,
                message = { "$tag triggerPendingSync(): " })
        }
    }

    /**
     * This clears the in-progress flag and also marks an attempt as completed, whether it
     * succeeded or failed.
     */
    private fun onMetaSyncCompleted() {
        isSyncInProgress = false
        hasMetaSyncCompleted = true
    }
}
