/*
 * Checks that ConditionEvaluatorLoggerImpl maps each evaluator level to the matching Android
 * priority under the MoEngage tag. It passes the throwable through and drops levels more verbose
 * than the SDK instance's level.
 */
package com.moengage.core.internal.logger

import android.util.Log
import com.moengage.condition.evaluator.LogLevel
import com.moengage.core.LogLevel as SdkLevel
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ConditionEvaluatorLoggerImplTest {
    /**
     * Logs one message per evaluator level through an instance with a random id. It keeps only
     * lines whose message starts with that id, so logs from other tests are ignored. It returns
     * priority, message without the id prefix, and throwable.
     */
    private fun logged(level: SdkLevel, throwable: Throwable?): List<Any?> {
        val id = "evaluator-${UUID.randomUUID()}"
        val logger = ConditionEvaluatorLoggerImpl(SdkInstance(InstanceMeta(id), "http://127.0.0.1:1", level))
        LogLevel.values().forEach { logger.log(it, throwable) { "m$it" } }
        return ShadowLog.getLogsForTag("MoEngage").filter { it.msg.startsWith("$id ") }
            .map { Triple(it.type, it.msg.removePrefix("$id "), it.throwable) }
    }

    @Test
    fun mapsEachLevelAndDropsThoseAboveTheSdkLevel() {
        val error = IllegalStateException("e")
        assertEquals(listOf(Triple(Log.ERROR, "mERROR", error), Triple(Log.WARN, "mWARN", error),
            Triple(Log.INFO, "mINFO", error), Triple(Log.DEBUG, "mDEBUG", error), Triple(Log.VERBOSE, "mVERBOSE", error)),
            logged(SdkLevel.VERBOSE, error))
        // At WARN, only ERROR and WARN pass. A null throwable stays null in the log entry.
        assertEquals(listOf(Triple(Log.ERROR, "mERROR", null), Triple(Log.WARN, "mWARN", null)),
            logged(SdkLevel.WARN, null))
    }
}
