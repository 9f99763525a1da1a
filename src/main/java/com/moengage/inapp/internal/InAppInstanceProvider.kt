/*
 * Caches, by instance id, an InAppRepository and a TriggeredInAppHandler built on that
 * repository's cache, so the handler reads the campaigns the repository holds.
 */
package com.moengage.inapp.internal

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.repository.InAppRepository
import java.util.concurrent.ConcurrentHashMap

/**
 * One in-app repository and one triggered in-app handler per SDK instance.
 */
internal object InAppInstanceProvider {

    private val repositories = ConcurrentHashMap<String, InAppRepository>()
    private val triggeredInAppHandlers = ConcurrentHashMap<String, TriggeredInAppHandler>()

    fun getRepositoryForInstance(context: Context, sdkInstance: SdkInstance): InAppRepository =
        repositories.getOrPut(sdkInstance.instanceMeta.instanceId) {
            // Keeps the application context when there is one, falling back to the passed context.
            InAppRepository(context.applicationContext ?: context, sdkInstance)
        }

    fun getTriggeredInAppHandlerInstance(context: Context, sdkInstance: SdkInstance): TriggeredInAppHandler =
        triggeredInAppHandlers.getOrPut(sdkInstance.instanceMeta.instanceId) {
            // Creates the repository first when it does not exist yet.
            TriggeredInAppHandler(sdkInstance, getRepositoryForInstance(context, sdkInstance).cache)
        }
}
