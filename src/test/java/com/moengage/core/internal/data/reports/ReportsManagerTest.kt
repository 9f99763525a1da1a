/*
 * Runs ReportsManager batch creation and sync against a local stub server and checks that batches
 * stay stored until a sync succeeds. The helper sync builds an SdkInstance for one fixed id and
 * waits up to 30 seconds for the returned future. It then lists the batch ids still in that
 * instance's repository. Every call creates one batch, so each kept list grows from the one before
 * in call order.
 */
package com.moengage.core.internal.data.reports

import com.moengage.core.internal.CoreInstanceProvider
import com.moengage.core.internal.data.reports.ReportSyncTriggerPoint.USER_IDENTIFIER_SET_OR_UPDATE
import com.moengage.core.internal.model.*
import com.moengage.core.internal.model.remoteconfig.RemoteConfig
import com.quatavan.stubs.ApiServerStub
import java.net.ServerSocket
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReportsManagerTest {
    @get:Rule val tmp = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()
    private val id = "reports-${UUID.randomUUID()}"
    /**
     * Binding port 0 picks a free port. The socket is closed at once, so the stub can bind that
     * port later, and nothing listens there before the stub starts.
     */
    private val url = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}"

    /** Syncs through an instance of the id; the batch ids kept after. */
    private fun sync(baseUrl: String = url, enabled: Boolean = true, pending: Boolean = true): List<String> {
        val sdk = SdkInstance(InstanceMeta(id), baseUrl, remoteConfig = RemoteConfig(enabled))
        ReportsManager.createBatchAndAsyncServerSync(context, sdk, USER_IDENTIFIER_SET_OR_UPDATE, pending)
            .get(30, TimeUnit.SECONDS)
        return CoreInstanceProvider.getRepositoryForInstance(context, sdk).getBatches().map { it.getString("batch_id") }
    }

    @Test
    fun keepsBatchesUntilTheServerAcceptsThem() {
        // No server is running yet, so this sync fails and its batch stays stored.
        val unreachable = sync()
        val server = ApiServerStub(url, tmp.newFile().apply { writeText("{}") }).start()
        try {
            // The stub listens at url, so a base url with an extra path does not reach it. This
            // second batch stays too.
            val refused = sync("$url/elsewhere")
            // With the remote config disabled, a batch is still created but nothing is sent, as
            // the empty received list two lines down shows.
            val disabled = sync(enabled = false)
            // Kept batches stay in creation order: each earlier list is a prefix of the later one,
            // and three batches are stored.
            assertEquals(listOf(unreachable, refused, 3), listOf(disabled.take(1), disabled.take(2), disabled.size))
            assertEquals(listOf<Any>(), server.received("/v1/report"))
            // With pending false, only the new batch is sent. The three older ones stay, so the
            // kept list equals disabled.
            assertEquals(disabled, sync(pending = false))
            assertEquals(listOf<String>(), sync())
            val sent = server.received("/v1/report").map { it.getString("batch_id") }
            // Five distinct ids reach the server: the one from the pending-false sync, then the
            // three old batches plus the newest one from the last sync.
            assertEquals(5, sent.toSet().size)
            assertTrue(sent.containsAll(disabled))
        } finally {
            server.stop()
        }
    }
}
