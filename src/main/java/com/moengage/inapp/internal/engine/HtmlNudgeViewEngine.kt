package com.moengage.inapp.internal.engine

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.RestrictTo
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.inapp.internal.InAppModuleManager
import com.moengage.inapp.internal.engine.utils.transformMargin
import com.moengage.inapp.internal.engine.utils.transformViewDimension
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.model.HtmlNudgeCampaignPayload
import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.Spacing
import com.moengage.inapp.internal.model.ViewCreationMeta
import com.moengage.inapp.internal.model.style.HtmlNudgeStyle
import com.moengage.inapp.internal.repository.InAppFileManager
import com.moengage.inapp.model.enums.InAppPosition

@RestrictTo(RestrictTo.Scope.LIBRARY)
class HtmlNudgeViewEngine(
    context: Context,
    sdkInstance: SdkInstance,
    private val nudgePayload: HtmlNudgeCampaignPayload,
    viewCreationMeta: ViewCreationMeta
) : HtmlViewEngine(
    context, sdkInstance, nudgePayload, viewCreationMeta
) {

    private val tag =
        "InApp_8.8.1_HtmlNudgeViewEngine"

    override fun createPrimaryContainer(): View {
        sdkInstance.logger.log { "$tag createPrimaryContainer(): $viewCreationMeta" }
        val view = RelativeLayout(InAppModuleManager.activity!!).apply {
            id = nudgePayload.containerId
        }
        val viewDimensions = getViewDimensions(
            style = nudgePayload.htmlNudgeStyle,
            viewCreationMeta = viewCreationMeta
        )
        sdkInstance.logger.log { "$tag createPrimaryContainer(): Height: ${viewDimensions.height} - Width: ${viewDimensions.width}" }
        // FrameLayout params are used because the gravity set below is only honoured by a
        // FrameLayout parent.
        val lp = FrameLayout.LayoutParams(viewDimensions.width, viewDimensions.height)
        view.layoutParams = lp
        createWebView(
            view, InAppFileManager(context, sdkInstance).getHtmlAssetsPath(payload.campaignId)
        )
        // Margins and gravity are set on the same params object after it is attached, so they
        // still reach the view at layout time.
        setContainerMargin(sdkInstance, lp)
        lp.gravity = getLayoutGravityFromPositionForHtmlNudge(sdkInstance,nudgePayload.position)
        return view
    }

    /**
     * Returns width and height for the view that should be created in pixels (for [HtmlNudgeViewEngine]).
     *
     * @param style HTML Nudge styling details.
     * @param viewCreationMeta View creation metadata for Nudges.
     * @return Width and Height for the view that should be created in pixels (for [HtmlNudgeViewEngine]).
     * @see ViewDimension
     * @see HtmlNudgeStyle
     * @see ViewCreationMeta
     */
    private fun getViewDimensions(
        style: HtmlNudgeStyle,
        viewCreationMeta: ViewCreationMeta
    ): ViewDimension {
        // Style width and height are scaled against the device's width and height respectively,
        // giving pixel sizes.
        return ViewDimension(
            width = transformViewDimension(style.width, viewCreationMeta.deviceDimensions.width),
            height = transformViewDimension(style.height, viewCreationMeta.deviceDimensions.height)
        )
    }

    /**
     * Sets margin for the [layoutParams] to implement the offset.
     *
     * @param sdkInstance SDK Instance for logging purposes.
     * @param layoutParams The layout parameters for which margin should be set.
     * @see FrameLayout.LayoutParams
     */
    private fun setContainerMargin(sdkInstance: SdkInstance, layoutParams: FrameLayout.LayoutParams) {
        try {
            sdkInstance.logger.log {
                "$tag setContainerMargin(): ViewCreationMeta : $viewCreationMeta"
            }
            val transformedMarginSpacing = transformMarginForInAppPosition(
                margin = nudgePayload.htmlNudgeStyle.margin,
                position = nudgePayload.position,
            )
            sdkInstance.logger.log {
                "$tag setContainerMargin(): Transformed Margin Spacing : $transformedMarginSpacing"
            }
            layoutParams.setMargins(
                /*left =*/transformedMarginSpacing.left,
                /*top =*/transformedMarginSpacing.top,
                /*right =*/transformedMarginSpacing.right,
                /*bottom =*/transformedMarginSpacing.bottom
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag setContainerMargin(): "
            }
        }
    }

    /**
     * Returns [Spacing] containing margin for UI/HTML Nudges.
     *
     * @return [Spacing] containing margin for UI/HTML Nudges.
     * @param margin The generalized margin for view dimensions.
     * @param position Position for the Nudges.
     * @see InAppPosition
     */
    fun transformMarginForInAppPosition(
        margin: Margin, position: InAppPosition
    ): Spacing {
        val marginSpacing = transformMargin(viewCreationMeta.deviceDimensions, margin)
        sdkInstance.logger.log {
            "$tag transformMarginForInAppPosition() : Position: $position, Margin: $margin"
        }
        sdkInstance.logger.log {
            "$tag transformMarginForInAppPosition() : widgetBuilderMeta.viewCreationMeta: $viewCreationMeta"
        }
        // In landscape the navigation bar height is added to a side margin; in portrait it is
        // added to the bottom margin of bottom nudges instead.
        val landscapeNavigationBarOffset =
            if (CoreUtils.isLandscapeMode(context)) viewCreationMeta.navigationBarHeight else 0
        val portraitNavigationBarOffset =
            if (CoreUtils.isLandscapeMode(context)) 0 else viewCreationMeta.navigationBarHeight
        return when (position) {
            // A TOP nudge is pushed down by the status bar height, e.g. a top margin of 16px with
            // a 24px status bar gives 40px.
            InAppPosition.TOP -> Spacing(
                left = marginSpacing.left + landscapeNavigationBarOffset,
                right = marginSpacing.right,
                top = marginSpacing.top + viewCreationMeta.statusBarHeight,
                bottom = marginSpacing.bottom
            )
            // Bottom nudges are lifted by the navigation bar height in portrait, e.g. a 10px
            // bottom margin with a 48px bar gives 58px; in landscape the bar height is added to
            // the right margin instead.
            InAppPosition.BOTTOM_LEFT, InAppPosition.BOTTOM_RIGHT, InAppPosition.BOTTOM -> Spacing(
                left = marginSpacing.left,
                right = marginSpacing.right + landscapeNavigationBarOffset,
                top = marginSpacing.top,
                bottom = marginSpacing.bottom + portraitNavigationBarOffset
            )
            else -> throw CouldNotCreateViewException("Unsupported InApp position: $position")
        }
    }
}
