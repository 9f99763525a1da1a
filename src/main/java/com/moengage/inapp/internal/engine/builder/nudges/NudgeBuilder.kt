package com.moengage.inapp.internal.engine.builder.nudges

import android.view.Gravity
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.engine.setLayoutGravity
import com.moengage.inapp.internal.engine.utils.getFullScreenViewDimension
import com.moengage.inapp.internal.engine.utils.transformMargin
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.Spacing
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.style.ContainerStyle
import com.moengage.inapp.model.enums.InAppPosition

/**
 * Builds the root layout params for nudge campaigns: size from the container style, gravity and
 * margins from the payload position.
 */
internal open class NudgeBuilder(val widgetBuilderMeta: WidgetBuilderMeta) {
    /**
     * Sets up the primary container dimensions based on the specified [containerStyle] and [campaignDimensions].
     *
     * @param containerLayout The view container for the in-app message.
     * @param containerStyle The style information for the in-app container.
     * @param campaignDimensions The dimensions of the in-app message.
     */
    @Throws(CouldNotCreateViewException::class)
    fun setPrimaryContainerDimensions(
        containerLayout: RelativeLayout,
        containerStyle: ContainerStyle,
        campaignDimensions: ViewDimension
    ) {
        widgetBuilderMeta.sdkInstance.logger.log {
            "$TAG setPrimaryContainerDimensions() : will set primary container dimensions for nudges."
        }
        // Assigned in both branches of the `when`, so it is definitely initialised before gravity
        // and margins are applied.
        val layoutParams: FrameLayout.LayoutParams
        val displaySize = containerStyle.displaySize
        when (displaySize) {
            // Fullscreen takes the width and height from the full-screen computation and writes
            // them back into campaignDimensions, so callers see the resized values.
            DisplaySize.FULLSCREEN -> {
                val fullScreenDimension = getFullScreenViewDimension(
                    viewCreationMeta = widgetBuilderMeta.viewCreationMeta,
                    primaryContainerStyle = containerStyle
                )

                widgetBuilderMeta.sdkInstance.logger.log {
                    "$TAG setPrimaryContainerDimensions() : fullScreen dimension: $fullScreenDimension"
                }
                // In fullscreen mode, status bar height will be considered for margin calculation.
                campaignDimensions.width = fullScreenDimension.width
                campaignDimensions.height = fullScreenDimension.height
                // Height is MATCH_PARENT rather than the computed height. The computed height is
                // kept only in campaignDimensions.
                layoutParams =
                    FrameLayout.LayoutParams(campaignDimensions.width, FrameLayout.LayoutParams.MATCH_PARENT)
            }

            else -> {
                // Outside fullscreen, the height wraps the content and only the width comes from
                // campaignDimensions.
                layoutParams = FrameLayout.LayoutParams(
                    campaignDimensions.width,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            }
        }

        // Get spacing from the defined margin
        val spacing = transformMarginForInAppPosition(
            containerStyle.margin,
            widgetBuilderMeta.payload.position
        )

        // Set layout gravity based on the in-app position
        setLayoutGravity(widgetBuilderMeta.sdkInstance, layoutParams, widgetBuilderMeta.payload.position)

        // Set margins based on the display size
        when (displaySize) {
            DisplaySize.FULLSCREEN -> {
                // Keeps the horizontal gravity from the position while pinning the view vertically
                // to the top.
                layoutParams.gravity = layoutParams.gravity or Gravity.TOP
                // Status bar height is added to spacing.top. For a TOP position, spacing.top
                // already includes it once from transformMarginForInAppPosition.
                layoutParams.setMargins(
                    spacing.left,
                    spacing.top + widgetBuilderMeta.viewCreationMeta.statusBarHeight,
                    spacing.right,
                    spacing.bottom
                )
            }

            DisplaySize.MINIMISED -> {
                layoutParams.setMargins(
                    spacing.left,
                    spacing.top + widgetBuilderMeta.viewCreationMeta.statusBarHeight,
                    spacing.right,
                    spacing.bottom
                )
            }

            else -> {
                layoutParams.setMargins(spacing.left, spacing.top, spacing.right, spacing.bottom)
            }
        }
        // Only a fully configured params object is assigned. On an exception the container keeps
        // its previous params.
        containerLayout.layoutParams = layoutParams
        widgetBuilderMeta.sdkInstance.logger.log { "$TAG setPrimaryContainerDimensions() : " }
    }

    /**
     * Transforms the specified margin for the given in-app position.
     *
     * @param margin The original margin to transform.
     * @param position The in-app position.
     * @return The transformed margin spacing.
     * @throws CouldNotCreateViewException If the position is not supported.
     */
    @Throws(CouldNotCreateViewException::class)
    fun transformMarginForInAppPosition(margin: Margin, position: InAppPosition): Spacing {
        // The margin is converted against the device dimensions before any system bar offset is
        // added.
        val calculatedSpacing = transformMargin(widgetBuilderMeta.viewCreationMeta.deviceDimensions, margin)

        // Apply additional offset based on the in-app position.
        widgetBuilderMeta.sdkInstance.logger.log { "$TAG transformMarginForInAppPosition() : Position: $position" }

        widgetBuilderMeta.sdkInstance.logger.log {
            "$TAG transformMarginForInAppPosition() : widgetBuilderMeta.viewCreationMeta: ${widgetBuilderMeta.viewCreationMeta}"
        }
        // TOP offsets by the status bar height. Bottom positions offset by the navigation bar
        // height. Any other position is rejected.
        return when (position) {
            InAppPosition.TOP ->
                Spacing(
                    calculatedSpacing.left,
                    calculatedSpacing.right,
                    // Increase the top margin for the status bar height.
                    calculatedSpacing.top + widgetBuilderMeta.viewCreationMeta.statusBarHeight,
                    calculatedSpacing.bottom
                )

            // All three bottom positions share the same navigation bar offset. Left and right
            // margins are not adjusted.
            InAppPosition.BOTTOM,
            InAppPosition.BOTTOM_LEFT,
            InAppPosition.BOTTOM_RIGHT ->
                Spacing(
                    calculatedSpacing.left,
                    calculatedSpacing.right,
                    calculatedSpacing.top,
                    // Increase the bottom margin for the navigation bar height.
                    calculatedSpacing.bottom + widgetBuilderMeta.viewCreationMeta.navigationBarHeight
                )

            else -> throw CouldNotCreateViewException("Unsupported InApp position: $position")
        }
    }

    private val TAG = "InApp_8.8.1_NudgeBuilder"
}
