/*
 * Sets up the app's SDK instance and in-app meta syncing when the process starts. onCreate builds
 * the SdkInstance first, because the MetaSyncManager, the activity callbacks and the user-state
 * observer created after it all read that instance. Two triggers lead into syncMeta: the first
 * activity start (APP_OPEN) and an identity change (IMMEDIATE). Both run on
 * GlobalResources.executor rather than on the thread of the callback. The tracker also keeps
 * InAppModuleManager.activity pointing at the resumed activity.
 */
package com.quatavan

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.moengage.core.LogLevel
import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.notifier.state.State
import com.moengage.core.internal.notifier.state.UserStateData
import com.moengage.inapp.internal.InAppModuleManager
import com.moengage.inapp.internal.MetaSyncManager
import com.moengage.inapp.internal.model.SyncType

/**
 * The start: creates the app's SDK instance, keeps the activity in front for the in-app module,
 * syncs the in-app meta when the app comes to the foreground and again whenever the user's
 * identity changes.
 */
class MainApplication : Application() {

    private val tag = "MainApplication"

    lateinit var sdkInstance: SdkInstance
        private set

    internal lateinit var metaSyncManager: MetaSyncManager
        private set

    override fun onCreate() {
        super.onCreate()
        GlobalState.isDebugBuild = BuildConfig.DEBUG
        // The app id comes from the build config and the base URL from resources; debug builds log
        // everything (VERBOSE), others from INFO up.
        sdkInstance = SdkInstance(
            InstanceMeta(BuildConfig.MOE_APP_ID),
            getString(R.string.moe_api_base_url),
            if (BuildConfig.DEBUG) LogLevel.VERBOSE else LogLevel.INFO
        )
        metaSyncManager = MetaSyncManager(sdkInstance)
        registerActivityLifecycleCallbacks(ActivityTracker())
        // Only UserStateData whose state is one of IDENTITY_STATES starts a sync; any other
        // notification is ignored.
        Notifier.addUserStateObserver(sdkInstance) { data ->
            if (data is UserStateData && data.state in IDENTITY_STATES) {
                GlobalResources.executor.execute { syncMeta(SyncType.IMMEDIATE, data) }
            }
        }
    }

    /**
     * Success and failure are only logged, so a failed sync waits for the next trigger.
     */
    private fun syncMeta(syncType: SyncType, userStateData: UserStateData?) {
        metaSyncManager.syncMeta(
            this,
            syncType,
            userStateData,
            onMetaSyncSuccess = { sdkInstance.logger.log(LogLevel.INFO) { "$tag in-app meta synced: $syncType" } },
            onMetaSyncFailed = { sdkInstance.logger.log(LogLevel.WARN) { "$tag in-app meta sync failed: $syncType" } }
        )
    }

    /**
     * Keeps [InAppModuleManager.activity] on the activity in front, and runs the app-open sync
     * when the first activity starts.
     */
    private inner class ActivityTracker : ActivityLifecycleCallbacks {
        /**
         * Started minus stopped activities: A starting gives 0→1 and syncs, B starting gives 1→2
         * with no sync, and only after both stop does the next start sync again.
         */
        private var startedActivities = 0

        override fun onActivityStarted(activity: Activity) {
            // Post-increment compares the old value, so only the 0→1 step triggers the APP_OPEN
            // sync.
            if (startedActivities++ == 0) {
                GlobalResources.executor.execute { syncMeta(SyncType.APP_OPEN, null) }
            }
        }

        override fun onActivityStopped(activity: Activity) {
            startedActivities--
        }

        override fun onActivityResumed(activity: Activity) {
            InAppModuleManager.activity = activity
        }

        /**
         * Clears only when the pausing activity is still the recorded one, so a pause arriving
         * after another activity was resumed does not wipe the newer reference.
         */
        override fun onActivityPaused(activity: Activity) {
            if (InAppModuleManager.activity === activity) InAppModuleManager.activity = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
        override fun onActivityDestroyed(activity: Activity) = Unit
    }

    private companion object {
        /**
         * Identity being set, identity updated, or unique id set each count as an identity change.
         */
        val IDENTITY_STATES = setOf(State.USER_IDENTITY_SET, State.USER_IDENTITY_UPDATED, State.USER_UNIQUE_ID_SET)
    }
}
