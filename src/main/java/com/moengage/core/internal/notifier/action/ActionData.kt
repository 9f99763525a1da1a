package com.moengage.core.internal.notifier.action

import com.moengage.core.internal.collection.Data
import com.moengage.core.internal.notifier.BaseData

/**
 * Pairs an [Action] with the async flag and payload held by BaseData.
 */
class ActionData(val action: Action, shouldHandleAsync: Boolean, data: Data) :
    BaseData(shouldHandleAsync, data) {
    /**
     * Overrides BaseData's toString to show the action as well.
     */
    override fun toString(): String {
        return "ActionData(action=$action, shouldHandleAsync=$shouldHandleAsync, data=$data)"
    }
}
