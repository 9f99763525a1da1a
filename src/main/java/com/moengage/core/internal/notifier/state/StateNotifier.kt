/*
 * Broadcasts user lifecycle changes (logout, deletion, registration, session change, identity and
 * unique id updates) to registered UserStateObserver instances. Each public on... method logs,
 * packs its inputs into a data map, wraps it in a UserStateData with a State and an async flag,
 * and hands it to notifyObservers. notifyObservers calls every observer in turn on the calling
 * thread. Observers live in one synchronized set shared across threads, and add and remove may be
 * called at any time. An observer registered after an event does not receive that event.
 */
package com.moengage.core.internal.notifier.state

import com.moengage.core.LogLevel
import com.moengage.core.internal.analytics.trafficSourceToJson
import com.moengage.core.internal.collection.buildDataMap
import com.moengage.core.internal.collection.emptyDataMap
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.analytics.UserSession
import java.util.Collections

internal class StateNotifier(private val sdkInstance: SdkInstance) {

    private val tag = "Core_StateNotifier"

    /**
     * Backed by mutableSetOf, which is a LinkedHashSet, so observers are called in registration
     * order and adding the same instance twice keeps one entry; the synchronized wrapper guards
     * add and remove but not iteration.
     */
    private val observers: MutableSet<UserStateObserver> = Collections.synchronizedSet(mutableSetOf())

    fun addObserver(observer: UserStateObserver) {
        try {
            observers.add(observer)
        } catch (e: Throwable) {
            sdkInstance.logger.log(
                LogLevel.ERROR,
                throwable = e
            ) { "$tag addObserver() : " }
        }
    }

    fun removeObserver(observer: UserStateObserver) {
        try {
            observers.remove(observer)
        } catch (e: Throwable) {
            sdkInstance.logger.log(
                LogLevel.ERROR,
                throwable = e
            ) { "$tag removeObserver() : " }
        }
    }

    fun onLogoutStarted(isForcedLogout: Boolean) {
        sdkInstance.logger.log { "$tag onLogoutStarted() : " }
        val data = buildDataMap { put("isForced", isForcedLogout) }
        // The start of logout is flagged false for async handling, while completion below is
        // flagged true; the isForced value is carried unchanged in both.
        notifyObservers(UserStateData(State.LOGOUT_STARTED, false, data))
    }

    fun onLogoutCompleted(isForcedLogout: Boolean) {
        sdkInstance.logger.log { "$tag onLogoutCompleted() : " }
        val data = buildDataMap { put("isForced", isForcedLogout) }
        notifyObservers(UserStateData(State.LOGOUT_COMPLETED, true, data))
    }

    fun onUserDeletion() {
        sdkInstance.logger.log { "$tag onUserDeletion() : " }
        notifyObservers(
            UserStateData(State.USER_DELETED, shouldHandleAsync = false, emptyDataMap())
        )
    }

    fun onUserRegistered() {
        sdkInstance.logger.log { "$tag onUserRegistered() : " }
        notifyObservers(
            UserStateData(State.USER_REGISTERED, shouldHandleAsync = true, emptyDataMap())
        )
    }

    fun onUserUnRegistered() {
        sdkInstance.logger.log { "$tag onUserUnRegistered() : " }
        notifyObservers(
            UserStateData(State.USER_UN_REGISTERED, false, emptyDataMap())
        )
    }

    fun onSessionChanged(session: UserSession) {
        sdkInstance.logger.log {
            "$tag onSessionChanged() : session - $session"
        }
        val payload = buildDataMap {
            put("sessionId", session.sessionId)
            put("startTime", session.startTime)
            // The source key is only present when trafficSourceToJson yields a non-null value, so
            // observers must treat it as optional.
            trafficSourceToJson(session.source)?.let {
                put("source", it)
            }
        }
        notifyObservers(
            UserStateData(State.SESSION_CHANGED, true, payload)
        )
    }

    private fun notifyObservers(data: UserStateData) {
        sdkInstance.logger.log {
            "$tag notifyObservers() : Notifying observers - $data"
        }
        try {
            // Iterating a synchronized set needs the caller to hold its monitor; the lock is held
            // for the whole pass, so concurrent addObserver or removeObserver calls wait until
            // every observer has run.
            synchronized(observers) {
                observers.forEach {
                    // This per-observer catch keeps one throwing observer from stopping delivery
                    // to the rest.
                    try {
                        it.onStateChange(data)
                    } catch (e: Throwable) {
                        sdkInstance.logger.log(
                            LogLevel.ERROR,
                            throwable = e
                        ) { "$tag () : " }
                    }
                }
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(
                LogLevel.ERROR,
                throwable = e
            ) { "$tag notifyObservers() : " }
        }
    }

    fun onUserIdentitySet(identities: Map<String, String>) {
        sdkInstance.logger.log { "$tag onUserIdentitySet() : $identities" }
        val data = buildDataMap {
            put("identities", identities)
        }
        notifyObservers(UserStateData(State.USER_IDENTITY_SET, true, data))
    }

    fun onUserIdentityUpdated(
        identity: Map<String, String>,
        previousIdentity: Map<String, String>
    ) {
        sdkInstance.logger.log {
            "$tag onUserIdentityUpdated() : current: $identity, previous:$previousIdentity"
        }
        val data = buildDataMap {
            put("identities", identity)
            // Both the new and previous identity maps are sent so observers can compare them.
            put("previousIdentities", previousIdentity)
        }
        notifyObservers(
            UserStateData(State.USER_IDENTITY_UPDATED, true, data)
        )
    }

    fun onUserUniqueIdSet(uniqueId: String) {
        sdkInstance.logger.log {
            "$tag onUserUniqueIdSet() : $uniqueId"
        }
        val data = buildDataMap { put("uid", uniqueId) }
        notifyObservers(
            UserStateData(State.USER_UNIQUE_ID_SET, true, data)
        )
    }
}
