package com.moengage.inapp.internal.engine

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.engine.utils.transformMargin
import com.moengage.inapp.internal.model.HtmlCampaignPayload
import com.moengage.inapp.internal.model.ViewCreationMeta

/**
 * Base of the HTML view engines: [createInApp] builds the in-app through [createPrimaryContainer].
 */
abstract class HtmlViewEngine(
    protected val context: Context,
    protected val sdkInstance: SdkInstance,
    protected val payload: HtmlCampaignPayload,
    protected val viewCreationMeta: ViewCreationMeta
) {
    private val tag = "InApp_8.8.1_HtmlViewEngine"

    /**
     * Payload margins are percentages of these device dimensions.
     */
    protected val parentViewDimensions: ViewDimension = viewCreationMeta.deviceDimensions
    protected val statusBarHeight: Int = viewCreationMeta.statusBarHeight

    /** The in-app view, once created. */
    var inAppView: View? = null
        private set

    /** Builds the in-app view and keeps it as [inAppView]. */
    fun createInApp(): View = createPrimaryContainer().also { inAppView = it }

    /**
     * Subclasses build the root view; createInApp records it as inAppView.
     */
    abstract fun createPrimaryContainer(): View

    /**
     * Adds a WebView to [container] that shows the payload's HTML, resolving relative paths in the
     * campaign's [assetsPath].
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected fun createWebView(container: ViewGroup, assetsPath: String) {
        sdkInstance.logger.log { "$tag createWebView() : assetsPath: $assetsPath" }
        val webView = WebView(container.context)
        webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // JavaScript is on so the campaign HTML's scripts run.
        webView.settings.javaScriptEnabled = true
        // File access lets the page load its local assets from assetsPath.
        webView.settings.allowFileAccess = true
        // The trailing slash makes the assets path a directory, so relative links resolve inside
        // it.
        webView.loadDataWithBaseURL("file://$assetsPath/", payload.htmlPayload, "text/html", "utf-8", null)
        container.addView(webView)
    }

    /**
     * Adds the payload's margin (percent of the parent) to the margins already on [view]'s params.
     */
    protected fun setContainerMargin(sdkInstance: SdkInstance, view: View) {
        // Throws ClassCastException unless the view already has margin layout params.
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        val spacing = transformMargin(parentViewDimensions, payload.margin)
        sdkInstance.logger.log { "$tag setContainerMargin() : margin: $spacing" }
        // Adds to the existing margins, so calling this twice doubles the payload margin.
        params.setMargins(
            params.leftMargin + spacing.left,
            params.topMargin + spacing.top,
            params.rightMargin + spacing.right,
            params.bottomMargin + spacing.bottom
        )
        // Reassigned so the view requests a new layout with the changed margins.
        view.layoutParams = params
    }
}
