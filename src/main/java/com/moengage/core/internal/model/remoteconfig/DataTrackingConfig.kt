package com.moengage.core.internal.model.remoteconfig

/**
 * Data tracking part of the remote config; [identities] names the attributes that identify a user.
 */
class RemoteDataTrackingConfig(
    val networkTimeout: Long,
    val networkQueueSize: Long,
    val networkRetryCount: Int,
    val inappBlacklistedEvents: Set<String>,
    val inappFlushEvents: Set<String>,
    val defaultSessionTime: Long,
    val transactionalEvents: Set<String>,
    val deviceAttributeBlackList: Set<String>,
    val isLogoutRestCallEnabled: Boolean,
    val attributeGdprBlackList: Set<String>,
    val inAppDelayTime: Long,
    val deviceUserAttributeCount: Int,
    val isEndpointGdprEnabled: Boolean,
    val batchDataByRequestSize: Long,
    val identities: Set<String>
)
