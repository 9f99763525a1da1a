package com.moengage.core.internal.data.reports

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.CoreInstanceProvider
import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.postJson
import com.moengage.core.internal.utils.currentMillis
import java.util.UUID
import java.util.concurrent.Future
import org.json.JSONObject

/**
 * Closes an instance's pending data into stored batches and sends them to the report endpoint.
 */
internal object ReportsManager {

    private const val TAG = "Core_ReportsManager"
    /**
     * One lock for all instances, so syncs never post batches concurrently, even across instances.
     */
    private val syncLock = Any()

    /**
     * Stores a batch {batch_id, created_at (epoch millis), identifiers (the stored identities, empty
     * when none)}.
     */
    fun batchData(context: Context, sdkInstance: SdkInstance): JSONObject {
        val repository = CoreInstanceProvider.getRepositoryForInstance(context, sdkInstance)
        val batch = JSONObject()
            .put("batch_id", UUID.randomUUID().toString())
            .put("created_at", currentMillis())
            .put("identifiers", JSONObject(repository.getUserIdentity() ?: emptyMap<String, String>()))
        sdkInstance.logger.log { "$TAG batchData() : $batch" }
        repository.storeBatch(batch)
        return batch
    }

    /**
     * Batches, then on the executor POSTs the stored batches to /v1/report, deleting each one the
     * server accepts: every stored batch when [syncPendingBatches], else only the new one. A failed
     * batch is logged and kept for a later sync.
     */
    fun createBatchAndAsyncServerSync(
        context: Context,
        sdkInstance: SdkInstance,
        triggerPoint: ReportSyncTriggerPoint,
        syncPendingBatches: Boolean
    ): Future<*> {
        sdkInstance.logger.log { "$TAG createBatchAndAsyncServerSync() : $triggerPoint" }
        // Stored before the sync is queued, so a failed or skipped post leaves the batch for a
        // later sync.
        val newBatch = batchData(context, sdkInstance)
        val repository = CoreInstanceProvider.getRepositoryForInstance(context, sdkInstance)
        return GlobalResources.executor.submit {
            synchronized(syncLock) {
                // Without pending sync only the new batch is posted; older stored batches stay.
                val batches = if (syncPendingBatches) repository.getBatches() else listOf(newBatch)
                for (batch in batches) {
                    try {
                        postJson(sdkInstance, "/v1/report", batch)
                        // Deleted only after the post returns, so a failure keeps the batch
                        // stored.
                        repository.deleteBatch(batch.getString("batch_id"))
                    } catch (e: NetworkRequestDisabledException) {
                        sdkInstance.logger.log(LogLevel.ERROR) { "$TAG sync : Account or SDK disabled." }
                        // Disabled applies to every request, so the remaining batches are not
                        // tried.
                        break
                    } catch (e: Throwable) {
                        // Any other failure skips only this batch; the loop goes on.
                        sdkInstance.logger.log(LogLevel.ERROR, e) { "$TAG sync : batch kept." }
                    }
                }
            }
        }
    }
}
