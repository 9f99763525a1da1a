/*
 * Routes tracked actions and user-state changes to observers, keeping one ActionNotifier and one
 * StateNotifier per SDK instance, keyed by instance id. Any method here creates the instance's
 * notifier on first use, so observers can be added before or after anything is reported. Event and
 * attribute tracking go to the action notifier, while logout, deletion, registration, session and
 * identity changes go to the state notifier. The maps live in this singleton object, and nothing
 * here ever removes an entry.
 */
package com.moengage.core.internal.notifier

import com.moengage.core.internal.model.Attribute
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.analytics.UserSession
import com.moengage.core.internal.notifier.action.ActionNotifier
import com.moengage.core.internal.notifier.action.ActionObserver
import com.moengage.core.internal.notifier.state.StateNotifier
import com.moengage.core.internal.notifier.state.UserStateObserver

object Notifier {
    private const val TAG = "Core_Notifier"
    /**
     * Maps instance id to its action notifier. Entries are inserted only inside
     * synchronized(actionNotifiers).
     */
    private val actionNotifiers: MutableMap<String, ActionNotifier> = mutableMapOf()
    private val stateNotifiers: MutableMap<String, StateNotifier> = mutableMapOf()

    /**
     * Double-checked lazy creation. The unlocked read skips the lock once a notifier exists. The
     * second read inside the lock stops two threads that both saw null from each creating a
     * notifier, where one would replace the other and drop its observers.
     */
    private fun getActionNotifierForInstance(sdkInstance: SdkInstance): ActionNotifier {
        var actionNotifier = actionNotifiers[sdkInstance.instanceMeta.instanceId]
        if (actionNotifier == null) {
            synchronized(actionNotifiers) {
                // Re-read under the lock, because another thread may have inserted the notifier
                // between the first check and taking the lock.
                actionNotifier = actionNotifiers[sdkInstance.instanceMeta.instanceId]
                if (actionNotifier == null) {
                    actionNotifier = ActionNotifier(sdkInstance)
                    actionNotifiers[sdkInstance.instanceMeta.instanceId] = actionNotifier!!
                }
            }
        }
        // Every path that found null assigns a notifier before reaching this return.
        return actionNotifier!!
    }

    /**
     * Same double-checked creation as for action notifiers, but guarded by the stateNotifiers map
     * itself, so action and state lookups never wait on each other's lock.
     */
    private fun getStateNotifierForInstance(sdkInstance: SdkInstance): StateNotifier {
        var stateNotifier = stateNotifiers[sdkInstance.instanceMeta.instanceId]
        if (stateNotifier == null) {
            synchronized(stateNotifiers) {
                stateNotifier = stateNotifiers[sdkInstance.instanceMeta.instanceId]
                if (stateNotifier == null) {
                    stateNotifier = StateNotifier(sdkInstance)
                    stateNotifiers[sdkInstance.instanceMeta.instanceId] = stateNotifier!!
                }
            }
        }
        return stateNotifier!!
    }

    /**
     * Adding, and even removing, an observer creates the instance's notifier if none exists yet.
     */
    fun addActionObserver(sdkInstance: SdkInstance, observer: ActionObserver) {
        getActionNotifierForInstance(sdkInstance).addObserver(observer)
    }

    fun removeActionObserver(sdkInstance: SdkInstance, observer: ActionObserver) {
        getActionNotifierForInstance(sdkInstance).removeObserver(observer)
    }

    /**
     * Logs through the instance's own logger, then hands the event only to that instance's action
     * notifier, so observers registered on other instances are not reached.
     */
    internal fun onEventTracked(sdkInstance: SdkInstance, event: Event) {
        sdkInstance.logger.log { "$TAG onEventTracked() : Even: $event" }
        getActionNotifierForInstance(sdkInstance).onEventTracked(event)
    }

    internal fun onUserAttributeTracked(sdkInstance: SdkInstance, attribute: Attribute) {
        sdkInstance.logger.log { "$TAG onUserAttributeTracked() : $attribute" }
        getActionNotifierForInstance(sdkInstance).onUserAttributeTracked(attribute)
    }

    fun addUserStateObserver(sdkInstance: SdkInstance, observer: UserStateObserver) {
        getStateNotifierForInstance(sdkInstance).addObserver(observer)
    }

    fun removeStateObserver(sdkInstance: SdkInstance, observer: UserStateObserver) {
        getStateNotifierForInstance(sdkInstance).removeObserver(observer)
    }

    /**
     * The forced-logout flag is passed through unchanged, and logout start and completion are
     * reported by separate calls.
     */
    internal fun onLogoutStarted(sdkInstance: SdkInstance, isForcedLogout: Boolean) {
        sdkInstance.logger.log { "$TAG onLogoutStarted() : " }
        getStateNotifierForInstance(sdkInstance).onLogoutStarted(isForcedLogout)
    }

    internal fun onLogoutCompleted(sdkInstance: SdkInstance, isForcedLogout: Boolean) {
        sdkInstance.logger.log { "$TAG onLogoutCompleted() : " }
        getStateNotifierForInstance(sdkInstance).onLogoutCompleted(isForcedLogout)
    }

    internal fun onUserDeleted(sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "$TAG onUserDeleted() : " }
        getStateNotifierForInstance(sdkInstance).onUserDeletion()
    }

    internal fun onUserRegistered(sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "$TAG onUserRegistered() : " }
        getStateNotifierForInstance(sdkInstance).onUserRegistered()
    }

    internal fun onUserUnRegistered(sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "$TAG onUserUnRegistered() : " }
        getStateNotifierForInstance(sdkInstance).onUserUnRegistered()
    }

    internal fun onSessionChanged(sdkInstance: SdkInstance, session: UserSession) {
        sdkInstance.logger.log { "$TAG onSessionChanged() : Session: $session" }
        getStateNotifierForInstance(sdkInstance).onSessionChanged(session)
    }

    internal fun onUserIdentitySet(sdkInstance: SdkInstance, identities: Map<String, String>) {
        sdkInstance.logger.log { "$TAG onUserIdentitySet() : Identifiers: $identities" }
        getStateNotifierForInstance(sdkInstance).onUserIdentitySet(identities)
    }

    /**
     * Unlike the other state callbacks, this method and onUserUniqueIdSet write no log line before
     * delegating. Both the new and previous identity maps go to the state notifier as given.
     */
    internal fun onUserIdentityUpdated(
        sdkInstance: SdkInstance,
        identity: Map<String, String>,
        previousIdentity: Map<String, String>
    ) {
        getStateNotifierForInstance(sdkInstance).onUserIdentityUpdated(identity, previousIdentity)
    }

    internal fun onUserUniqueIdSet(sdkInstance: SdkInstance, uniqueId: String) {
        getStateNotifierForInstance(sdkInstance).onUserUniqueIdSet(uniqueId)
    }
}
