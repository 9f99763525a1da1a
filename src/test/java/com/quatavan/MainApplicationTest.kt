/*
 * Runs the app under Robolectric against a loopback ApiServerStub and checks the in-app meta sync
 * that the engagement SDK makes. withServer first waits for the SDK executor to drain, then writes
 * a two-campaign meta JSON to a temp file. It starts the stub at the app's configured API base
 * URL, runs the test body and stops the server afterwards. The tests then check the launch screen,
 * the activity the in-app module holds and the campaign cache, and whether identifying a user
 * syncs.
 */
package com.quatavan

import android.view.ViewGroup
import android.widget.TextView
import com.moengage.core.internal.data.userattributes.UserIdentityHandler
import com.moengage.core.internal.global.GlobalResources
import com.moengage.inapp.internal.InAppInstanceProvider
import com.moengage.inapp.internal.InAppModuleManager
import com.quatavan.stubs.ApiServerStub
import java.util.UUID
import java.util.concurrent.ThreadPoolExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    /**
     * Re-checks done every 20 ms and fails with "timed out" after 20 s; a condition that turns
     * true on the last check still passes.
     */
    private fun poll(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    // Waits until every task on the SDK's executor (also those of earlier tests' apps) has ended.
    private fun settle() = poll { (GlobalResources.executor as ThreadPoolExecutor).run { completedTaskCount == taskCount } }

    private fun withServer(block: (ApiServerStub) -> Unit) {
        // Lets tasks queued by earlier tests finish first, so this server's received list holds
        // only this test's requests.
        settle()
        val meta = tmp.newFile().apply {
            writeText(
                """{"sync_interval":900,"campaigns":[
                {"campaign_id":"live","expiry_time":4102444800,"trigger_events":["APP_OPENED","VIEWED"]},
                {"campaign_id":"old","expiry_time":1000,"trigger_events":["VIEWED"]}]}"""
            )
        }
        // Binds to the host and port of moe_api_base_url so the SDK's requests land here; the stub
        // records only the requests it answers with 200.
        val server = ApiServerStub(app.getString(R.string.moe_api_base_url), meta).start()
        try {
            block(server)
        } finally {
            // Runs even when an assertion fails, so the port is free for the next test.
            server.stop()
        }
    }

    @Test
    fun launchShowsScreenHoldsActivityAndSyncsMetaOnAppOpen() = withServer { server ->
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val screen = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        assertEquals("Quatavan", (screen.getChildAt(0) as TextView).text.toString())
        // setup() takes the activity through resume; the in-app module must then hold it, and must
        // let go of it after pause.
        assertSame(activity, InAppModuleManager.activity)
        // The sync runs on the SDK's background executor, hence the poll.
        poll { app.metaSyncManager.hasMetaSyncCompleted }
        assertTrue(app.metaSyncManager.isMetaSyncSuccessful())
        assertEquals(1, server.received("/v1/inapp/meta").size)
        val sdk = app.sdkInstance
        // "old" is in the served meta but must be absent from both the cache and the VIEWED
        // trigger set.
        assertEquals(listOf("live"), InAppInstanceProvider.getRepositoryForInstance(app, sdk).cache.campaigns.map { it.campaignId })
        assertEquals(
            mapOf("APP_OPENED" to setOf("live"), "VIEWED" to setOf("live")),
            InAppInstanceProvider.getTriggeredInAppHandlerInstance(app, sdk).campaignsForEvent
        )
        controller.pause()
        assertNull(InAppModuleManager.activity)
    }

    @Test
    fun identityChangeSyncsMetaAtOnceAndUnchangedIdentityDoesNot() = withServer { server ->
        val email = "${UUID.randomUUID()}@quatavan.test"
        // The random email keeps requests from other tests from matching this count.
        fun synced() = server.received("/v1/inapp/meta").count { it.getJSONObject("identifiers").optString("email") == email }
        val handler = UserIdentityHandler(app.sdkInstance)
        handler.identifyUser(app, mapOf("email" to email))
        settle()
        val count = synced()
        assertTrue(count >= 1)
        assertTrue(app.metaSyncManager.isMetaSyncSuccessful())
        // Identifying again with the same email must add no meta request, so the count stays
        // unchanged.
        handler.identifyUser(app, mapOf("email" to email))
        settle()
        assertEquals(count, synced())
    }
}
