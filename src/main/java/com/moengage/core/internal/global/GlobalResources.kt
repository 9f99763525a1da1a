package com.moengage.core.internal.global

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A cached pool starts a new thread whenever none is idle.
 */
object GlobalResources {
    /** Shared executor for the SDK's background work. */
    val executor: ExecutorService = Executors.newCachedThreadPool()
}
