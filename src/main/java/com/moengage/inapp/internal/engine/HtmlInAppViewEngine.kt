/*
 * Builds the full-screen container that hosts an HTML in-app's web view and makes the Android back
 * key dismiss it. createPrimaryContainer sizes a RelativeLayout to the parent width and full
 * height below the status bar. It loads the web view from the campaign's HTML asset path, then
 * calls handleBackPress to take focus and install a key listener. A back key-down goes through
 * dismissInApp, which hands a DismissAction for the stored inAppView to ActionHandler. Both
 * building the container and dismissing it read InAppModuleManager.activity, so a current activity
 * must be set or the non-null assertion throws.
 */
package com.moengage.inapp.internal.engine

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.ActionHandler
import com.moengage.inapp.internal.InAppModuleManager
import com.moengage.inapp.internal.model.HtmlCampaignPayload
import com.moengage.inapp.internal.model.ViewCreationMeta
import com.moengage.inapp.internal.model.actions.DismissAction
import com.moengage.inapp.internal.repository.InAppFileManager
import com.moengage.inapp.model.enums.ActionType

/**
 * [HtmlInAppViewEngine] creates the view for HTML InApps.
 */
internal class HtmlInAppViewEngine(
    context: Context,
    sdkInstance: SdkInstance,
    payload: HtmlCampaignPayload,
    viewCreationMeta: ViewCreationMeta
) : HtmlViewEngine(
    context = context, sdkInstance = sdkInstance, payload = payload, viewCreationMeta = viewCreationMeta
) {

    private val tag = "InApp_8.8.1_HtmlInAppViewEngine"

    /**
     * Creates a primary container to display inapp.
     * @return [View] containing the inapp
     */
    override fun createPrimaryContainer(): View {
        val view = RelativeLayout(InAppModuleManager.activity!!)
        view.id = 20001
        val lp = RelativeLayout.LayoutParams(parentViewDimensions.width, ViewGroup.LayoutParams.MATCH_PARENT)
        // Pushes the container down by the status bar height, so its top edge starts below the
        // status bar.
        lp.setMargins(
            /* left = */
            0,
            /* top = */
            statusBarHeight,
            /* right = */
            0,
            /* bottom= */
            0
        )
        view.layoutParams = lp
        setContainerMargin(sdkInstance, view)

        val htmlAssetsPath = InAppFileManager(context, sdkInstance).getHtmlAssetsPath(payload.campaignId)
        createWebView(view, htmlAssetsPath)
        handleBackPress(view)
        return view
    }

    @Suppress("INACCESSIBLE_TYPE")
    private fun handleBackPress(inAppView: View) {
        sdkInstance.logger.log { "$tag handleBackPress() : " }
        // A view receives key events only while it holds focus, so the container is made
        // focusable, including in touch mode, and requests focus before the key listener can see
        // the back key.
        inAppView.isClickable = true
        inAppView.isFocusable = true
        inAppView.isFocusableInTouchMode = true
        inAppView.requestFocus()
        inAppView.setOnFocusChangeListener { v, hasFocus ->
            sdkInstance.logger.log {
                "$tag handleBackPress(): onFocusChanged() : id: ${v.id} hasFocus:$hasFocus focusId: ${v.findFocus()?.id}"
            }
        }
        inAppView.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                try {
                    sdkInstance.logger.log {
                        "$tag handleBackPress() : onKey() : $keyCode ${event.action}"
                    }
                    // Each press delivers a down and an up event; acting only on down keeps one
                    // press from dismissing twice, and other actions pass through unconsumed.
                    if (event.action != KeyEvent.ACTION_DOWN) {
                        return false
                    }
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        sdkInstance.logger.log {
                            "$tag handleBackPress() : on back button pressed"
                        }
                        dismissInApp()
                        // Returning true consumes the event so the back press is not also handled
                        // elsewhere.
                        return true
                    }
                } catch (e: Throwable) {
                    sdkInstance.logger.log(LogLevel.ERROR, e) {
                        "$tag handleBackPress(): onKey() : "
                    }
                }
                return false
            }
        })
    }

    /**
     * Dismisses the [inAppView] from the window
     */
    private fun dismissInApp() {
        // Does nothing when no in-app view is recorded.
        val inAppView = inAppView ?: return
        val actionHandler = ActionHandler(InAppModuleManager.activity!!, sdkInstance)
        actionHandler.onActionPerformed(inAppView, DismissAction(ActionType.DISMISS), payload)
    }
}
