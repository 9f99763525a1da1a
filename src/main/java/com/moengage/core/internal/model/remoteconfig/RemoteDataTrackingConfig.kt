/*
 * Builds the fallback data-tracking remote config from fixed limits, empty block and transactional
 * sets, and a copy of the default flush events.
 */
package com.moengage.core.internal.model.remoteconfig

import com.moengage.core.internal.remoteconfig.DEFAULT_FLUSH_EVENTS

/**
 * Each call creates new sets, so no two returned configs share one. HashSet(DEFAULT_FLUSH_EVENTS)
 * copies the defaults rather than sharing them. defaultSessionTime works out to 12*60*60 = 43200,
 * the same figure as inAppDelayTime.
 */
internal fun getDefaultRemoteDataTrackingConfig() = RemoteDataTrackingConfig(
    networkTimeout = 1800000L,
    networkQueueSize = 60L,
    networkRetryCount = 30,
    inappBlacklistedEvents = hashSetOf(),
    inappFlushEvents = HashSet(DEFAULT_FLUSH_EVENTS),
    defaultSessionTime = 12L * 60L * 60L,
    transactionalEvents = hashSetOf(),
    deviceAttributeBlackList = hashSetOf(),
    isLogoutRestCallEnabled = true,
    attributeGdprBlackList = hashSetOf(),
    inAppDelayTime = 43200L,
    deviceUserAttributeCount = 1000,
    isEndpointGdprEnabled = false,
    batchDataByRequestSize = 3L,
    emptySet()
)
