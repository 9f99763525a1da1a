/*
 * Tests UserIdentityHandler against a local stub server and the instance's repository. Identifying
 * a user stores the identities, notifies user-state observers and sends report batches tagged with
 * identifiers, while unchanged or blank input changes nothing. Each test gets an SdkInstance with
 * a random id, a stub started in start and stopped in stop, and an observer. That observer records
 * every state as a triple of state, identities and previous identities. reported waits for the
 * repository's batches to drain, then lists what the server received.
 */
package com.moengage.core.internal.data.userattributes

import com.moengage.core.internal.CoreInstanceProvider
import com.moengage.core.internal.model.*
import com.moengage.core.internal.model.remoteconfig.*
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.notifier.state.State
import com.moengage.core.internal.notifier.state.UserStateData
import com.quatavan.stubs.ApiServerStub
import java.net.ServerSocket
import java.util.UUID
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserIdentityHandlerTest {
    @get:Rule val tmp = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()
    private val url = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}"
    private lateinit var server: ApiServerStub
    private val sdk = SdkInstance(InstanceMeta("identity-${UUID.randomUUID()}"), url)
    /**
     * This is a getter, so every use asks CoreInstanceProvider for this instance's repository
     * instead of holding one.
     */
    private val repo get() = CoreInstanceProvider.getRepositoryForInstance(context, sdk)
    private val handler = UserIdentityHandler(sdk)
    /**
     * Reads the saved previous identity straight from the instance's shared preferences. Tests use
     * it to see what an update replaced.
     */
    private fun previous() =
        context.getSharedPreferences("moe_core_${sdk.instanceMeta.instanceId}", 0).getString("previous_user_identity", null)
    private val states = mutableListOf<Triple<State, Any?, Any?>>()

    @Before fun start() {
        server = ApiServerStub(url, tmp.newFile().apply { writeText("{}") }).start()
        Notifier.addUserStateObserver(sdk) {
            states += (it as UserStateData).run { Triple(state, data.get("identities"), data.get("previousIdentities")) }
        }
    }

    @After fun stop() = server.stop()

    /** The identifiers of the batches the server holds once all are sent. */
    private fun reported(): List<String> {
        val end = System.currentTimeMillis() + 20_000
        // Polls every 20 ms for up to 20 seconds. On timeout it still returns what the server has,
        // so a slow sync shows up as a shorter list.
        while (repo.getBatches().isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        return server.received("/v1/report").map { it.getJSONObject("identifiers").toString() }
    }

    /**
     * Only the last argument varies: it is the set of attribute names that count as identities.
     */
    private fun identities(vararg ids: String) = RemoteConfig(dataTrackingConfig = RemoteDataTrackingConfig(
        0, 0, 0, setOf(), setOf(), 0, setOf(), setOf(), true, setOf(), 0, 0, false, 0, ids.toSet()))

    @Test
    fun identifyUserStoresNotifiesAndSyncsTheNewIdentities() {
        val ids = mapOf("uid" to "u1", "email" to "a@b")
        handler.identifyUser(context, ids)
        // The uid becomes the unique id. The only state is USER_IDENTITY_SET, with no previous
        // identities.
        assertEquals(listOf(ids, "u1", Triple(State.USER_IDENTITY_SET, ids, null)),
            listOf(repo.getUserIdentity(), repo.getUserAttributeUniqueId(), states.single()))
        // the data before the identity is batched anonymous
        assertEquals(listOf("{}", """{"uid":"u1","email":"a@b"}"""), reported())
    }

    @Test
    fun changedIdentityMergesAndUnchangedOrBlankOnesChangeNothing() {
        val old = mapOf("uid" to "u1", "email" to "a@b")
        handler.identifyUser(context, old)
        // Waits until the first identity's batches are sent, then clears the states so later
        // checks see only new notifications.
        reported()
        states.clear()
        // The uid is unchanged, so nothing is stored, batched or notified.
        handler.identifyUser(context, mapOf("uid" to "u1"))
        // A blank key and a blank value are both skipped, so this call has nothing to apply
        // either.
        handler.identifyUser(context, mapOf(" " to "x", "phone" to " "))
        assertEquals(listOf(listOf<Any>(), listOf<Any>(), old), listOf(states, repo.getBatches(), repo.getUserIdentity()))

        // The new uid replaces u1, the stored email is kept and the blank phone is dropped, which
        // gives merged. The old identity is saved as previous.
        handler.identifyUser(context, mapOf("uid" to "u2", "phone" to ""))
        val merged = mapOf("uid" to "u2", "email" to "a@b")
        assertEquals(listOf(merged, """{"uid":"u1","email":"a@b"}""", "u2", Triple(State.USER_IDENTITY_UPDATED, merged, old)),
            listOf(repo.getUserIdentity(), previous(), repo.getUserAttributeUniqueId(), states.single()))
        // Four batches are reported in all; the last one carries the merged identities.
        assertEquals("""{"uid":"u2","email":"a@b"}""", reported().drop(3).single())
    }

    @Test
    fun attributesAndAliases() {
        var tracked = 0
        // Both attributes run the callback, so tracked reaches 2. Only the unique-id attribute
        // reaches the stored identity, under uid.
        handler.onUserAttributeTracked(context, Attribute("USER_ATTRIBUTE_UNIQUE_ID", "u9")) { tracked++ }
        handler.onUserAttributeTracked(context, Attribute("city", " ")) { tracked++ }
        assertEquals(listOf(2, mapOf("uid" to "u9")), listOf(tracked, repo.getUserIdentity()))
        // An alias from u9 to u10 replaces the uid and the unique id, and keeps the old identity
        // as previous.
        handler.onAliasTracked(context, "u9", "u10")
        assertEquals(listOf(mapOf("uid" to "u10"), """{"uid":"u9"}""", "u10"),
            listOf(repo.getUserIdentity(), previous(), repo.getUserAttributeUniqueId()))
        assertEquals("""{"uid":"u10"}""", reported().last())

        // With uid and email listed, the unique-id attribute and a string email count as
        // identities. A numeric email and an unlisted name do not.
        sdk.remoteConfig = identities("uid", "email")
        assertEquals(listOf(true, true, false, false), listOf(Attribute("USER_ATTRIBUTE_UNIQUE_ID", "x"),
            Attribute("email", "e"), Attribute("email", 5), Attribute("city", "c")).map { handler.isUserAttributeAnIdentity(it) })
    }

    @Test
    fun remoteConfigCopiesTheStoredUidOnlyWhenListedAndMissing() {
        // Only email is stored at first. From the second round on, each round stores a unique id
        // u1..u4, swaps the remote config, runs the update and reads back the uid.
        repo.storeUserIdentity(mapOf("email" to "e"))
        val copied = listOf(identities("uid"), RemoteConfig(), identities("email"), identities("uid"), identities("uid"))
            .mapIndexed { i, config ->
                if (i > 0) repo.storeUserAttributeUniqueId("u$i")
                sdk.remoteConfig = config
                handler.onRemoteConfigUpdate(context)
                repo.getUserIdentity()!!["uid"]
            }
        // Round 0 has no unique id and round 1 lists nothing. Round 2 lists only email. Round 3
        // lists uid while it is missing, so u3 is copied. Round 4 keeps u3 because uid is no
        // longer missing.
        assertEquals(listOf(null, null, null, "u3", "u3"), copied)
        assertEquals("e", repo.getUserIdentity()!!["email"])
    }
}
