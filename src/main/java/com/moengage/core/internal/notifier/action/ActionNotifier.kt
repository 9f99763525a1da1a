/*
 * Turns tracked events and user attributes into ActionData payloads and passes them to every
 * registered ActionObserver. Observers sit in one synchronized set shared by add, remove and
 * notify calls. Delivery holds that set's lock for the whole loop, so an add or remove on another
 * thread waits until delivery ends. Each public method catches and logs any Throwable, so nothing
 * is thrown back to the caller.
 */
package com.moengage.core.internal.notifier.action

import com.moengage.core.LogLevel
import com.moengage.core.internal.collection.buildDataMap
import com.moengage.core.internal.data.events.transformEventAttributesForEvaluationPackage
import com.moengage.core.internal.data.getDataType
import com.moengage.core.internal.model.Attribute
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance
import java.util.Collections
import java.util.LinkedHashSet
import org.json.JSONObject

internal class ActionNotifier(private val sdkInstance: SdkInstance) {

    private val tag = "Core_ActionNotifier"

    /**
     * The LinkedHashSet delivers to observers in the order they were added and ignores a second
     * add of an equal observer.
     */
    private val observers = Collections.synchronizedSet(LinkedHashSet<ActionObserver>())

    fun addObserver(observer: ActionObserver) {
        try {
            observers.add(observer)
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag addObserver() : "
            }
        }
    }

    fun removeObserver(observer: ActionObserver) {
        try {
            observers.remove(observer)
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag removeObserver() : "
            }
        }
    }

    fun onEventTracked(event: Event) {
        try {
            val data = buildDataMap {
                put("eventName", event.name)
                // Observers get both the raw attributes and the transformed copy below, so each
                // can use whichever form it needs.
                put("eventAttributes", event.attributes)
                put(
                    "eventAttributeTransformed",
                    transformEventAttributesForEvaluationPackage(event.attributes)
                )
                put("isInteractive", event.isInteractiveEvent)
                // If building this JSONObject throws, the catch below logs it and no observer
                // hears about the event.
                put("datapoint", JSONObject(event.dataPoint))
            }
            sdkInstance.logger.log {
                "$tag onEventTracked() : Data: $data"
            }
            notifyObservers(ActionData(Action.EVENT_TRACKED, true, data))
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag onEventTracked() : "
            }
        }
    }

    fun onUserAttributeTracked(attribute: Attribute) {
        try {
            val data = buildDataMap {
                put("name", attribute.name)
                put("value", attribute.value)
                // The data type is worked out from the value itself and sent as its string form.
                put("datatype", getDataType(attribute.value).toString())
            }
            sdkInstance.logger.log {
                "$tag onUserAttributeTracked() : Data: $data"
            }
            notifyObservers(ActionData(Action.USER_ATTRIBUTE_TRACKED, true, data))
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag onUserAttributeTracked() : "
            }
        }
    }

    private fun notifyObservers(data: ActionData) {
        try {
            sdkInstance.logger.log {
                "$tag notifyObservers() : Notifying observers - $data"
            }
            // Iteration over a synchronized set must hold its lock.
            synchronized(observers) {
                observers.forEach {
                    try {
                        // Each observer has its own try, so one that throws is logged and the rest
                        // are still notified.
                        it.onAction(data)
                    } catch (e: Throwable) {
                        sdkInstance.logger.log(LogLevel.ERROR, e) {
                            "$tag notifyObservers() : "
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag notifyObservers() : "
            }
        }
    }
}
