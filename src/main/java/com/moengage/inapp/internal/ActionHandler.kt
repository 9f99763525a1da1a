/*
 * Runs in-app actions against a shown view: onActionPerformed posts the work to the activity's UI
 * thread and catches every Throwable there, and perform dispatches on the action type, recursing
 * for rating changes.
 */
package com.moengage.inapp.internal

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.model.CampaignPayload
import com.moengage.inapp.internal.model.actions.Action
import com.moengage.inapp.internal.model.actions.RatingChangeAction
import com.moengage.inapp.internal.model.actions.SetTextAction
import com.moengage.inapp.model.enums.ActionType

/**
 * Performs in-app actions on the in-app view, on the activity's UI thread.
 */
internal class ActionHandler(private val activity: Activity, private val sdkInstance: SdkInstance) {

    private val tag = "InApp_8.8.1_ActionHandler"

    fun onActionPerformed(inAppView: View, action: Action, payload: CampaignPayload) {
        // View changes must run on the UI thread, so this may be called from any thread.
        activity.runOnUiThread {
            try {
                perform(inAppView, action, payload)
            } catch (t: Throwable) {
                sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag onActionPerformed() : " }
            }
        }
    }

    private fun perform(inAppView: View, action: Action, payload: CampaignPayload) {
        sdkInstance.logger.log { "$tag perform() : ${action.actionType} campaign: ${payload.campaignId}" }
        when (action.actionType) {
            // A view without a ViewGroup parent is left as it is.
            ActionType.DISMISS -> (inAppView.parent as? ViewGroup)?.removeView(inAppView)
            ActionType.RATING_CHANGE ->
                (action as RatingChangeAction).actions.forEach { perform(inAppView, it, payload) }
            ActionType.SET_TEXT -> {
                action as SetTextAction
                inAppView.findViewById<TextView>(action.widgetId)?.text = action.content
            }
        }
    }
}
