/*
 * Keeps the stored map of user identifiers up to date as identities, identity-type attributes,
 * aliases and remote config changes come in. identifyUser and onUserAttributeTracked both go
 * through updateIdentity, which merges incoming values into the repository's stored identity. It
 * also stores the previous snapshot, batches pending data first, notifies listeners and starts a
 * server sync. onAliasTracked swaps only the uid entry, and onRemoteConfigUpdate copies a stored
 * unique id into the identity map. Every public method catches Throwable and logs it, so failures
 * never reach the caller.
 */
package com.moengage.core.internal.data.userattributes

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.moengage.core.LogLevel
import com.moengage.core.internal.CoreInstanceProvider
import com.moengage.core.internal.data.BACKEND_NAME_MAPPER
import com.moengage.core.internal.data.getDataType
import com.moengage.core.internal.data.reports.ReportSyncTriggerPoint
import com.moengage.core.internal.data.reports.ReportsManager
import com.moengage.core.internal.model.Attribute
import com.moengage.core.internal.model.DataTypes
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.logging.LogData
import com.moengage.core.internal.notifier.Notifier
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Holds no state of its own besides the SDK instance; all identity data is read from and written
 * to the instance's repository on each call.
 */
@Suppress("TooGenericExceptionCaught")
internal class UserIdentityHandler(private val sdkInstance: SdkInstance) {

    private val tag = "Core_UserIdentityHandler"

    /**
     * All filtering, comparison and storage happen in updateIdentity; this entry point only logs
     * the raw map first.
     */
    fun identifyUser(context: Context, identity: Map<String, String>) {
        sdkInstance.logger.log(
            LogLevel.DEBUG,
            logData = { listOf(LogData("identifiers", Json.encodeToString(identity))) },
            message = { "$tag identifyUser() : Identifying user with identifiers: " }
        )
        updateIdentity(context, identity)
    }

    /**
     * This function is called whenever a user attribute is tracked. It updates the user identity with the new attribute.
     */
    fun onUserAttributeTracked(
        context: Context,
        attribute: Attribute,
        trackAttribute: () -> Unit = /* This is a dummy callback */ { }
    ) {
        sdkInstance.logger.log(message = { "$tag onUserAttributeTracked() : $attribute" })
        // The key is the backend name when BACKEND_NAME_MAPPER has one, else the attribute name,
        // and the value is its toString, so a numeric value 5 is stored as "5".
        updateIdentity(
            context,
            mapOf((BACKEND_NAME_MAPPER[attribute.name] ?: attribute.name) to attribute.value.toString()),
            trackAttribute
        )
    }

    /**
     * On every path that throws nothing, trackAttribute runs exactly once, even when no identity
     * changes, so callers can rely on it to record the attribute.
     */
    @Suppress("NestedBlockDepth", "MaxLineLength", "LongMethod")
    @VisibleForTesting
    internal fun updateIdentity(
        context: Context,
        incomingIdentity: Map<String, String>,
        trackAttribute: () -> Unit = /* This is a dummy callback */ { }
    ) {
        // Any Throwable is logged and swallowed; if it is thrown before trackAttribute is reached,
        // the attribute is never tracked.
        try {
            sdkInstance.logger.log(
                message = { "$tag updateIdentifier() : incoming identifiers: $incomingIdentity" }
            )
            val repository = CoreInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            val storedIdentifiers = repository.getUserIdentity()
            sdkInstance.logger.log(
                LogLevel.DEBUG,
                logData = { listOf(LogData("storedIdentifiers", Json.encodeToString(storedIdentifiers))) },
                message = { "$tag updateIdentifier() : stored identifiers:$storedIdentifiers" }
            )

            // Example: {"": "x", "email": " ", "uid": "u1"} is reduced to {"uid": "u1"} by the two
            // filters.
            val notBlankKeyIdentifiers = incomingIdentity.filterKeys { it.isNotBlank() } // Only keeping not blank keys
            val notBlankValueIdentifiers = notBlankKeyIdentifiers.filterValues { it.isNotBlank() } // Only keeping not blank values

            // Nothing usable arrived, so stored identity, notifications and sync are all skipped.
            if (notBlankValueIdentifiers.isEmpty()) {
                sdkInstance.logger.log(message = { "$tag updateIdentifier() : No identifiers to update." })
                trackAttribute()
                return
            }

            // First identity for this instance: the filtered incoming map becomes the whole stored
            // identity, and no previous snapshot is written.
            if (storedIdentifiers == null) {
                sdkInstance.logger.log(message = { "$tag updateIdentifier() : No identifiers set earlier." })
                // Batch the data set prior to the identity execution.
                ReportsManager.batchData(context, sdkInstance)

                // Update the local cache with the new set of identities for the Instance.
                repository.storeUserIdentity(notBlankValueIdentifiers)

                // A uid entry is also kept as the user attribute unique id, which
                // onRemoteConfigUpdate later reads back.
                notBlankValueIdentifiers["uid"]?.run {
                    repository.storeUserAttributeUniqueId(this)
                }

                // Invoke the tracking callback.
                trackAttribute()

                // Raise the callback if there is a consumer.
                Notifier.onUserIdentitySet(
                    sdkInstance,
                    notBlankValueIdentifiers
                )

                // Sync the user identifiers and trigger the flush for failed data.
                ReportsManager.createBatchAndAsyncServerSync(
                    context,
                    sdkInstance,
                    ReportSyncTriggerPoint.USER_IDENTIFIER_SET_OR_UPDATE,
                    true
                )
            } else {
                // Returns early when every incoming pair already matches stored; stored keys
                // missing from the incoming map do not count. Example: stored {uid: u1, email: a}
                // with incoming {email: a} returns here, while incoming {email: b} goes on.
                if (notBlankValueIdentifiers.isEmpty()
                    || notBlankValueIdentifiers.any { storedIdentifiers[it.key] != it.value }.not()) {
                    // If the incoming identifiers are same as the stored identifiers, then no need to update
                    trackAttribute()
                    sdkInstance.logger.log(
                        message = { "$tag updateIdentity() : All the set identities are already present, nothing to process" }
                    )
                    return
                }

                // Update only if the stored identifiers differ from the incoming ones.
                if (storedIdentifiers != notBlankValueIdentifiers) {
                    sdkInstance.logger.log(
                        message = { "$tag updateIdentity() : Identity will batch existing data and update identity." }
                    )
                    // The snapshot is the full stored map before merging, and it is also what
                    // onUserIdentityUpdated receives as the previous identities.
                    val previousIdentities = storedIdentifiers

                    // Batch the data set prior to the identity execution.
                    ReportsManager.batchData(context, sdkInstance)

                    // Store the previous set of identities for the Instance.
                    repository.storePreviousUserIdentity(previousIdentities)

                    // Merge the stored identities with the incoming ones.
                    val updatedIdentifiers = buildMap<String, String> {
                        // Incoming values are put second so they win on shared keys: stored {uid:
                        // u1, email: a} plus incoming {email: b} gives {uid: u1, email: b}.
                        putAll(storedIdentifiers)
                        putAll(notBlankValueIdentifiers)
                    }
                    sdkInstance.logger.log(
                        LogLevel.DEBUG,
                        logData = { listOf(LogData("updatedIdentifiers", Json.encodeToString(updatedIdentifiers))) },
                        message = { "$tag updateIdentifier() : update identifiers:$updatedIdentifiers" }
                    )

                    sdkInstance.logger.log(
                        message = { "$tag updateIdentifier() : Merged identifiers: $updatedIdentifiers" }
                    )
                    // Written only after batchData and the previous-identity store, so data
                    // batched earlier stays tied to the old identity.
                    repository.storeUserIdentity(updatedIdentifiers)
                    notBlankValueIdentifiers["uid"]?.run {
                        repository.storeUserAttributeUniqueId(this)
                    }

                    // Invoke the tracking callback.
                    trackAttribute()

                    // Raise the callback if there is a consumer.
                    Notifier.onUserIdentityUpdated(sdkInstance, updatedIdentifiers, previousIdentities)

                    // Sync the user identifiers and trigger the flush for failed data.
                    ReportsManager.createBatchAndAsyncServerSync(
                        context,
                        sdkInstance,
                        ReportSyncTriggerPoint.USER_IDENTIFIER_SET_OR_UPDATE,
                        true
                    )
                }

            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(
                LogLevel.ERROR,
                e
            ) { "$tag updateIdentifier() : " }
        }
    }

    /**
     * Replaces only the uid of the stored identity with the alias and keeps every other key.
     * Unlike updateIdentity it raises no Notifier callback and runs no tracking callback.
     */
    fun onAliasTracked(
        context: Context,
        currentUid: String,
        alias: String,
    ) {
        try {
            sdkInstance.logger.log(
                message = { "$tag onAliasTracked() : Current UID: $currentUid, Alias: $alias" }
            )
            val repository = CoreInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            // Batch the existing data before the identity is updated.
            ReportsManager.batchData(context, sdkInstance)
            // With no stored identity, both maps built below contain only a uid entry.
            val storedIdentifiers = repository.getUserIdentity() ?: emptyMap()
            val updatedIdentifiers = buildMap<String, String> {
                putAll(storedIdentifiers)
                put("uid", alias)
            }

            sdkInstance.logger.log(
                message = { "$tag onAliasTracked() : Updated Identifiers: $updatedIdentifiers" }
            )
            repository.storeUserIdentity(updatedIdentifiers)

            // The previous snapshot uses the caller's currentUid, not any uid already stored.
            // Example: stored {email: a, uid: x}, currentUid u1 and alias u2 give stored {email:
            // a, uid: u2} and previous {email: a, uid: u1}.
            val previousIdentifiers = buildMap<String, String> {
                putAll(storedIdentifiers)
                put("uid", currentUid)
            }
            sdkInstance.logger.log(
                message = { "$tag onAliasTracked() : Previous Identifiers: $previousIdentifiers" }
            )
            repository.storePreviousUserIdentity(previousIdentifiers)
            // Keeps the unique id store in step with the new uid, as updateIdentity does.
            repository.storeUserAttributeUniqueId(alias)

            // Sync the user identifiers and trigger the flush for failed data
            ReportsManager.createBatchAndAsyncServerSync(
                context,
                sdkInstance,
                ReportSyncTriggerPoint.USER_IDENTIFIER_SET_OR_UPDATE,
                true
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag onAliasTracked() : " }
        }
    }

    /**
     * Copies the stored unique id into the identity map as uid once remote config lists uid as an
     * identity. It only writes storage: it does not batch, notify or sync.
     */
    fun onRemoteConfigUpdate(context: Context) {
        try {
            sdkInstance.logger.log(message = { "$tag onRemoteConfigUpdate() : " })

            if (sdkInstance.remoteConfig.dataTrackingConfig.identities.isEmpty()) {
                sdkInstance.logger.log(
                    message = { "$tag onRemoteConfigUpdate() : No identifiers to update." })
                return
            }

            if (sdkInstance.remoteConfig.dataTrackingConfig.identities.contains("uid").not()) {
                sdkInstance.logger.log(
                    message = {
                        "$tag onRemoteConfigUpdate() : uid is not an identifier," +
                                " nothing to copy."
                    })
                return
            }

            val repository = CoreInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            val storedUid = repository.getUserAttributeUniqueId()

            // Only a null or empty id stops the copy.
            if (storedUid.isNullOrEmpty()) {
                sdkInstance.logger.log(
                    message = {
                        "$tag onRemoteConfigUpdate() : USER_ATTRIBUTE_UNIQUE_ID is null or blank," +
                                " nothing to copy"
                    })
                return
            }

            val storedIdentifiers = repository.getUserIdentity() ?: emptyMap()

            // An existing uid identity is never overwritten here, so the copy happens at most once
            // until uid is removed.
            if (storedIdentifiers.containsKey("uid")) {
                sdkInstance.logger.log(
                    message = {
                        "$tag onRemoteConfigUpdate() : uid already present in stored identifiers," +
                                " nothing to copy."
                    })
                return
            }

            val updatedIdentifiers = buildMap<String, String> {
                putAll(storedIdentifiers)
                put("uid", storedUid)
            }
            repository.storeUserIdentity(updatedIdentifiers)
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag onRemoteConfigUpdate() : " }
        }
    }

    /**
     * Only values whose data type is STRING can be identities, whatever their name.
     */
    fun isUserAttributeAnIdentity(attribute: Attribute): Boolean {
        if (getDataType(attribute.value) != DataTypes.STRING) {
            return false
        }
        // Uses the same name mapping as onUserAttributeTracked, so the key checked here matches
        // the key that would be stored.
        val key = BACKEND_NAME_MAPPER[attribute.name] ?: attribute.name
        return sdkInstance.remoteConfig.dataTrackingConfig.identities.contains(key)
    }
}
