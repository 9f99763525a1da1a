package com.moengage.core.internal.model

import com.moengage.core.LogLevel
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.remoteconfig.RemoteConfig

/**
 * One SDK instance: its id, the settings the start gives it and the remote config in force.
 */
class SdkInstance(
    val instanceMeta: InstanceMeta,
    val apiBaseUrl: String,
    logLevel: LogLevel = LogLevel.INFO,
    @Volatile var remoteConfig: RemoteConfig = RemoteConfig()
) {
    /**
     * The logger takes the level once; the instance keeps no other reference, so it cannot change
     * later.
     */
    val logger = Logger(instanceMeta.instanceId, logLevel)
}

class InstanceMeta(val instanceId: String)
