package com.moengage.inapp.internal

import com.moengage.core.internal.CoreInstanceProvider
import com.moengage.core.internal.collection.buildDataMap
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.remoteconfig.RemoteConfig
import com.moengage.core.internal.notifier.state.State
import com.moengage.core.internal.notifier.state.UserStateData
import com.moengage.inapp.internal.model.SyncType
import com.moengage.inapp.internal.testinapp.TestInAppEventHelper
import com.quatavan.stubs.ApiServerStub
import java.net.ServerSocket
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MetaSyncManagerTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()
    private val servers = mutableListOf<ApiServerStub>()
    private var successes = 0
    private var failures = 0

    @After
    fun stopServers() = servers.forEach { it.stop() }

    /**
     * The socket is closed at once, so the port is free and unlistened until a stub starts on it.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }

    private fun server(): Pair<ApiServerStub, String> {
        val url = "http://127.0.0.1:${freePort()}"
        val meta = tmp.newFile().apply {
            // Of the two campaigns with the same trigger event, only the one with the later expiry
            // time may be kept.
            writeText(
                """{"sync_interval":900,"campaigns":[{"campaign_id":"live","expiry_time":4102444800,"trigger_events":["VIEWED"]},
                {"campaign_id":"old","expiry_time":1000,"trigger_events":["VIEWED"]}]}"""
            )
        }
        return ApiServerStub(url, meta).start().also { servers += it } to url
    }

    /**
     * A fresh instance id per call keeps repositories and sync state apart.
     */
    private fun sdk(url: String, enabled: Boolean = true) =
        SdkInstance(InstanceMeta("sync-${UUID.randomUUID()}"), url, remoteConfig = RemoteConfig(isAppEnabled = enabled))

    private fun MetaSyncManager.sync(type: SyncType = SyncType.APP_OPEN, data: UserStateData? = null) =
        syncMeta(context, type, data, { successes++ }, { failures++ })

    /**
     * Keys are added only when non-null, so null identities means no identities key at all.
     */
    private fun state(identities: Map<String, String>?, uid: String? = null) =
        UserStateData(State.USER_IDENTITY_SET, true, buildDataMap {
            identities?.let { put("identities", it) }
            uid?.let { put("uid", it) }
        })

    private fun ApiServerStub.metas() = received("/v1/inapp/meta")

    @Test
    fun intervalSyncStoresLiveCampaignsAndRepeatsOnlyAfterReset() {
        val (server, url) = server()
        val sdk = sdk(url)
        CoreInstanceProvider.getRepositoryForInstance(context, sdk).storeUserIdentity(mapOf("email" to "a@x"))
        val manager = MetaSyncManager(sdk)
        manager.sync()
        // The stored identity is sent as the request's identifiers.
        assertEquals("a@x", server.metas().single().getJSONObject("identifiers").getString("email"))
        assertEquals(listOf("live"), InAppInstanceProvider.getRepositoryForInstance(context, sdk).cache.campaigns.map { it.campaignId })
        assertEquals(mapOf("VIEWED" to setOf("live")), InAppInstanceProvider.getTriggeredInAppHandlerInstance(context, sdk).campaignsForEvent)
        assertTrue(manager.isMetaSyncSuccessful() && !manager.hasMetaSyncFailed)
        assertEquals(1 to 0, successes to failures)
        // After a successful sync, a second app-open sync sends nothing.
        manager.sync()
        assertEquals(1, server.metas().size)
        manager.resetMetaSyncStatus()
        assertFalse(manager.hasMetaSyncCompleted)
        manager.sync()
        assertEquals(2, server.metas().size)
        // With the last argument true, a sync is due only once more than the interval has passed:
        // 1000 + 900 = 1900 is not enough, but 1901 is. With false, a sync is due at once.
        assertFalse(manager.isSyncRequired(1000, 1900, 900, true))
        assertTrue(manager.isSyncRequired(1000, 1901, 900, true))
        assertTrue(manager.isSyncRequired(1000, 1000, 900, false))
    }

    @Test
    fun serverErrorUnreachableServerAndDisabledAccountFailTheSync() {
        val (server, url) = server()
        val disabled = sdk(url, enabled = false)
        // The stub answers 404 for paths it does not serve.
        val cases = listOf(sdk("$url/nope") to true, sdk("http://127.0.0.1:${freePort()}") to true, disabled to false)
        var manager: MetaSyncManager? = null
        for ((sdk, apiCalled) in cases) {
            manager = MetaSyncManager(sdk)
            // The counter is reset so that each case must report exactly one failure.
            failures = 0
            manager.sync()
            assertTrue(manager.hasMetaSyncFailed)
            assertEquals(1, failures)
            val events = TestInAppEventHelper.getTrackedEvents(sdk).map { it.eventName }
            assertEquals(if (apiCalled) listOf("TEST_INAPP_META_SYNC_FAIL") else emptyList<String>(), events)
        }
        // No case reached the meta path, and none succeeded.
        assertEquals(0, server.metas().size + successes)
        // A failed sync is retried at once on the next request.
        disabled.remoteConfig = RemoteConfig()
        // This is the last manager built, the one for the disabled instance.
        manager!!.sync()
        assertEquals(1, server.metas().size)
        assertTrue(manager.isMetaSyncSuccessful())
    }

    @Test
    fun immediateSyncRunsOnlyWhenUidOrIdentitiesDiffer() {
        val (server, url) = server()
        val sdk = sdk(url)
        CoreInstanceProvider.getRepositoryForInstance(context, sdk).run {
            storeUserIdentity(mapOf("email" to "a@x"))
            storeUserAttributeUniqueId("u1")
        }
        val manager = MetaSyncManager(sdk)
        // No identities (null) differ from the initial empty map, but not from null after a reset.
        manager.sync(SyncType.IMMEDIATE, state(null))
        assertEquals(1, server.metas().size)
        manager.resetMetaSyncStatus()
        manager.sync(SyncType.IMMEDIATE, state(null))
        assertEquals(1, server.metas().size)
        // An app-open sync after the reset sends again.
        manager.sync()
        assertEquals(2, server.metas().size)
        // The uid and identities match the stored ones, so there is no request.
        manager.sync(SyncType.IMMEDIATE, state(mapOf("email" to "a@x"), "u1"))
        assertEquals(2, server.metas().size)
        // A different uid alone is enough to sync.
        manager.sync(SyncType.IMMEDIATE, state(mapOf("email" to "a@x"), "u2"))
        assertEquals("u2", server.metas().last().getJSONObject("identifiers").getString("uid"))
        manager.sync(SyncType.IMMEDIATE, state(mapOf("email" to "b@x"), "u1"))
        assertEquals("b@x", server.metas().last().getJSONObject("identifiers").getString("email"))
        assertEquals(4, server.metas().size)
        // The identifiers an immediate sync sent become the baseline for the next request.
        manager.sync(SyncType.IMMEDIATE, state(mapOf("email" to "b@x"), "u1"))
        assertEquals(4, server.metas().size)
    }
}
