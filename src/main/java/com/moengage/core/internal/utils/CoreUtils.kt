/*
 * Reads device facts from the context's resources and system services: the screen size class,
 * whether the app's notifications are enabled, the orientation, and dp-to-pixel conversion.
 */
package com.moengage.core.internal.utils

import android.app.NotificationManager
import android.content.Context
import android.content.res.Configuration

object CoreUtils {

    /** "TABLET" on a large or bigger screen, else "PHONE". */
    fun getDeviceType(context: Context): String {
        val size = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        // Both LARGE and XLARGE sizes count as tablets.
        return if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) "TABLET" else "PHONE"
    }

    fun isNotificationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return manager.areNotificationsEnabled()
    }

    fun isLandscapeMode(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    fun transformToPx(context: Context, dp: Double): Int {
        // toInt truncates, so 3 dp at density 1.5 is 4.5, giving 4 px.
        return (dp * context.resources.displayMetrics.density).toInt()
    }
}
