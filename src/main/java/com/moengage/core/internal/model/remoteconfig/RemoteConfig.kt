package com.moengage.core.internal.model.remoteconfig

/**
 * Remote config of an instance; [isAppEnabled] false marks the account or SDK disabled.
 */
class RemoteConfig(
    val isAppEnabled: Boolean = true,
    val dataTrackingConfig: RemoteDataTrackingConfig = getDefaultRemoteDataTrackingConfig()
)
