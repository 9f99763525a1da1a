package com.moengage.core.internal.notifier

import com.moengage.core.internal.collection.Data

/**
 * Payload handed to observers; [shouldHandleAsync] tells whether the observer may handle it off
 * the calling thread.
 */
open class BaseData(val shouldHandleAsync: Boolean, val data: Data) {
    /**
     * Subclasses override this to add their own fields; data prints through Data's toString.
     */
    override fun toString(): String {
        return "BaseData(shouldHandleAsync=$shouldHandleAsync, data=$data)"
    }
}
