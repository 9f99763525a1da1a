package com.moengage.inapp.internal.engine.utils

import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.style.ContainerStyle

/** Style of the campaign's primary container. */
internal fun getPrimaryContainerStyle(payload: NativeCampaignPayload): ContainerStyle =
    payload.primaryContainer.style as ContainerStyle
