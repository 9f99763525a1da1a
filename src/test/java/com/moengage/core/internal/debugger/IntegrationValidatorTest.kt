/*
 * Checks that validate lets its exception reach the default uncaught handler, not the caller. It
 * does so only in a debug build with the validator on and a failing check. The test saves the
 * global flags and the default handler at construction, and reset restores them after each test,
 * because both are process-wide.
 */
package com.moengage.core.internal.debugger

import com.moengage.core.internal.global.GlobalState
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntegrationValidatorTest {
    private val handler = Thread.getDefaultUncaughtExceptionHandler()
    private val debug = GlobalState.isDebugBuild
    private val enabled = GlobalState.isIntegrationValidatorEnabled

    @After
    fun reset() {
        Thread.setDefaultUncaughtExceptionHandler(handler)
        GlobalState.isDebugBuild = debug
        GlobalState.isIntegrationValidatorEnabled = enabled
    }

    @Test
    fun throwsOnTheExecutorOnlyInADebugBuildWithTheValidatorOn() {
        val thrown = Collections.synchronizedList(mutableListOf<Throwable>())
        Thread.setDefaultUncaughtExceptionHandler { _, e -> thrown += e }
        // Each triple is debug build, validator on, and whether the check passes. Only the last
        // one should throw.
        for ((isDebug, isOn, passes) in listOf(Triple(false, true, false), Triple(true, false, false),
            Triple(true, true, true), Triple(true, true, false))) {
            GlobalState.isDebugBuild = isDebug
            GlobalState.isIntegrationValidatorEnabled = isOn
            validate(IllegalStateException("$isDebug $isOn $passes")) { passes }
        }
        // The throw happens asynchronously, so this waits up to ten seconds for the first one to
        // arrive.
        val end = System.currentTimeMillis() + 10_000
        while (thrown.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(listOf("true true false"), thrown.map { it.message })
    }
}
