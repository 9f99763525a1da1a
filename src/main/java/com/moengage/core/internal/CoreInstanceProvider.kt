/*
 * Caches a CoreRepository per instance id, so every caller for the same instance shares one
 * repository and the state it stores.
 */
package com.moengage.core.internal

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.repository.CoreRepository

internal object CoreInstanceProvider {

    private val repositories = mutableMapOf<String, CoreRepository>()

    /** One repository per instance id, made on first use. */
    fun getRepositoryForInstance(context: Context, sdkInstance: SdkInstance): CoreRepository =
        synchronized(repositories) {
            // The lock makes check-and-create atomic, so concurrent first calls get the same
            // object.
            repositories.getOrPut(sdkInstance.instanceMeta.instanceId) {
                CoreRepository(context.applicationContext ?: context, sdkInstance.instanceMeta.instanceId)
            }
        }
}
