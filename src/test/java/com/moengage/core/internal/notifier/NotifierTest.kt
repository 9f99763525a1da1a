/*
 * Checks that Notifier delivers actions and user states to every observer registered for an SDK
 * instance. Delivery goes on when an earlier observer throws, and a removed observer never
 * receives anything. plain turns JSONObject values into strings, so whole payloads compare as
 * maps. The expected lists also fix the delivery order, each kind's async flag and the keys each
 * payload carries.
 */
package com.moengage.core.internal.notifier

import com.moengage.core.internal.collection.Data
import com.moengage.core.internal.model.*
import com.moengage.core.internal.model.analytics.UserSession
import com.moengage.core.internal.notifier.action.Action.*
import com.moengage.core.internal.notifier.action.ActionObserver
import com.moengage.core.internal.notifier.state.State.*
import com.moengage.core.internal.notifier.state.UserStateData
import com.moengage.core.internal.notifier.state.UserStateObserver
import java.util.Date
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotifierTest {
    private val sdk = SdkInstance(InstanceMeta("notifier-${UUID.randomUUID()}"), "http://127.0.0.1:1")
    /**
     * Collects anything a removed observer receives. Both tests expect it to stay empty.
     */
    private val stray = mutableListOf<Any>()

    /**
     * getAll values that are JSONObjects become their string form, and other values pass through
     * unchanged.
     */
    private fun Data.plain() = getAll().mapValues { (_, v) -> if (v is JSONObject) v.toString() else v }

    @Test
    fun actionsReachEveryObserverButARemovedOne() {
        val got = mutableListOf<Triple<Any, Boolean, Any>>()
        val removed = ActionObserver { stray += it }
        // Added first and throws on every call, yet the observers after it must still receive
        // everything.
        Notifier.addActionObserver(sdk) { throw IllegalStateException("observer fails") }
        Notifier.addActionObserver(sdk) { got += Triple(it.action, it.shouldHandleAsync, it.data.plain()) }
        Notifier.addActionObserver(sdk, removed)
        Notifier.removeActionObserver(sdk, removed)
        // A Date value and NON_INTERACTIVE 1 let the expected payload show the date as its
        // millisecond value and isInteractive as false.
        val event = Event("buy", JSONObject().put("on", Date(1234L)).put("NON_INTERACTIVE", 1))
        Notifier.onEventTracked(sdk, event)
        Notifier.onUserAttributeTracked(sdk, Attribute("age", 30))

        assertEquals(listOf<Any>(), stray)
        // Both actions are flagged for async handling. The Int value 30 is reported with datatype
        // INTEGER.
        assertEquals(listOf(
            Triple(EVENT_TRACKED, true, mapOf("eventName" to "buy", "eventAttributes" to event.attributes.toString(),
                "eventAttributeTransformed" to """{"on":1234,"NON_INTERACTIVE":1}""", "isInteractive" to false,
                "datapoint" to event.dataPoint)),
            Triple(USER_ATTRIBUTE_TRACKED, true, mapOf("name" to "age", "value" to 30, "datatype" to "INTEGER"))
        ), got)
    }

    @Test
    fun userStatesReachEveryObserverWithFlagAndPayload() {
        val got = mutableListOf<Any>()
        val removed = UserStateObserver { stray += it }
        Notifier.addUserStateObserver(sdk) { throw IllegalStateException("observer fails") }
        Notifier.addUserStateObserver(sdk) { (it as UserStateData).run { got += Triple(state, shouldHandleAsync, data.plain()) } }
        Notifier.addUserStateObserver(sdk, removed)
        Notifier.removeStateObserver(sdk, removed)
        val (ids, old) = mapOf("uid" to "u2") to mapOf("uid" to "u1")
        // The boolean given to the logout calls becomes isForced in the payload.
        Notifier.onLogoutStarted(sdk, true)
        Notifier.onLogoutCompleted(sdk, false)
        Notifier.onUserDeleted(sdk)
        Notifier.onUserRegistered(sdk)
        Notifier.onUserUnRegistered(sdk)
        // A session without a source has no source key. One with a source adds it as a utm_source
        // JSON string.
        Notifier.onSessionChanged(sdk, UserSession("s1", 5L, null))
        Notifier.onSessionChanged(sdk, UserSession("s2", 6L, "google"))
        Notifier.onUserIdentitySet(sdk, ids)
        Notifier.onUserIdentityUpdated(sdk, ids, old)
        Notifier.onUserUniqueIdSet(sdk, "u3")

        assertEquals(listOf<Any>(), stray)
        // LOGOUT_STARTED, USER_DELETED and USER_UN_REGISTERED come with shouldHandleAsync false;
        // every other state here is true.
        assertEquals(listOf(
            Triple(LOGOUT_STARTED, false, mapOf("isForced" to true)),
            Triple(LOGOUT_COMPLETED, true, mapOf("isForced" to false)),
            Triple(USER_DELETED, false, mapOf()),
            Triple(USER_REGISTERED, true, mapOf()),
            Triple(USER_UN_REGISTERED, false, mapOf()),
            Triple(SESSION_CHANGED, true, mapOf("sessionId" to "s1", "startTime" to 5L)),
            Triple(SESSION_CHANGED, true, mapOf("sessionId" to "s2", "startTime" to 6L, "source" to """{"utm_source":"google"}""")),
            Triple(USER_IDENTITY_SET, true, mapOf("identities" to ids)),
            Triple(USER_IDENTITY_UPDATED, true, mapOf("identities" to ids, "previousIdentities" to old)),
            Triple(USER_UNIQUE_ID_SET, true, mapOf("uid" to "u3"))
        ), got)
    }
}
