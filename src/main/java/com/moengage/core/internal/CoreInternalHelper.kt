package com.moengage.core.internal

import android.content.Context
import com.moengage.core.internal.model.InSessionAttributes
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.VisitType
import com.moengage.core.internal.utils.currentMillis
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CoreInternalHelper {

    /** The visit type of each instance, fixed at its first use in the process. */
    private val visitTypes = mutableMapOf<String, VisitType>()

    fun getUserIdentities(context: Context, sdkInstance: SdkInstance): Map<String, String>? =
        CoreInstanceProvider.getRepositoryForInstance(context, sdkInstance).getUserIdentity()

    fun getUserUniqueId(context: Context, sdkInstance: SdkInstance): String? =
        CoreInstanceProvider.getRepositoryForInstance(context, sdkInstance).getUserAttributeUniqueId()

    /**
     * NEW in the process that first used the instance, RETURNING after; day of the week (e.g.
     * "MONDAY") and time of day ("HH:mm") from the clock; no source.
     */
    fun getInSessionAttributes(context: Context, sdkInstance: SdkInstance): InSessionAttributes {
        // The lock also covers markVisit, so concurrent first calls mark and read the visit only
        // once per process.
        val visitType = synchronized(visitTypes) {
            visitTypes.getOrPut(sdkInstance.instanceMeta.instanceId) {
                // markVisit persists the flag, so only a first-ever use of this instance sees NEW.
                val visited = CoreInstanceProvider.getRepositoryForInstance(context, sdkInstance).markVisit()
                if (visited) VisitType.RETURNING else VisitType.NEW
            }
        }
        // One Date feeds both formats, so the day and the time never straddle midnight.
        val now = Date(currentMillis())
        return InSessionAttributes(
            visitType,
            SimpleDateFormat("EEEE", Locale.ENGLISH).format(now).uppercase(Locale.ENGLISH),
            SimpleDateFormat("HH:mm", Locale.ENGLISH).format(now)
        )
    }
}
