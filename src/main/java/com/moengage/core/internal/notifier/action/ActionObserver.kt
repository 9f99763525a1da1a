/*
 * Declares a single-method callback interface taking ActionData, usable as a lambda.
 */
package com.moengage.core.internal.notifier.action


fun interface ActionObserver {
    fun onAction(data: ActionData)
}
