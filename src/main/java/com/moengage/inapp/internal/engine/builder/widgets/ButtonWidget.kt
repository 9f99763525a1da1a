/*
 * Turns an in-app button component into an Android Button ready for a parent LinearLayout. Text,
 * font, padding and colours are set first, so that measuring the button's natural size reflects
 * them. That measured height then decides whether the style's minimum height replaces the
 * percentage-based height. Margins, gravity and a state-list background follow. A button whose
 * style has a focused state is also handed to the updateStartFocusView callback.
 */
package com.moengage.inapp.internal.engine.builder.widgets

import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import com.moengage.core.internal.model.ViewDimension
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.inapp.internal.engine.applyBackgroundToView
import com.moengage.inapp.internal.engine.getFontColorStateList
import com.moengage.inapp.internal.engine.getStateLisDrawable
import com.moengage.inapp.internal.engine.setLayoutGravity
import com.moengage.inapp.internal.engine.utils.getPrimaryContainerStyle
import com.moengage.inapp.internal.engine.utils.getViewDimensionsFromPercentage
import com.moengage.inapp.internal.engine.utils.transformMargin
import com.moengage.inapp.internal.engine.utils.transformPadding
import com.moengage.inapp.internal.engine.viewAlignmentToGravity
import com.moengage.inapp.internal.getUnspecifiedViewDimension
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.style.ButtonStyle

/**
 * An internal class for creating a custom button view.
 *
 * @param widgetBuilderMeta The meta information required for building widgets.
 * @param updateStartFocusView Callback function to update the start focus view when a button with focused style is added.
 */
internal class ButtonWidget(
    widgetBuilderMeta: WidgetBuilderMeta,
    private val updateStartFocusView: (View) -> Unit
) : BaseWidget(widgetBuilderMeta) {

    override fun create(widget: InAppWidget, parentOrientation: Orientation, toExclude: ViewDimension): View {
        widgetBuilderMeta.sdkInstance.logger.log { " $TAG create() : Will create button widget: $widget" }

        val button = Button(widgetBuilderMeta.context)
        setTextContent(button, widget.component)

        // The component style must be a ButtonStyle; any other style type makes this cast throw
        // ClassCastException.
        val style = widget.component.style as ButtonStyle
        widgetBuilderMeta.sdkInstance.logger.log { " $TAG create() : Style: $style" }
        button.textSize = style.font.size

        button.setTextColor(getFontColorStateList(widgetBuilderMeta.sdkInstance, style))
        val fontId = widgetBuilderMeta.context.resources.getIdentifier(
            style.font.name,
            "font",
            widgetBuilderMeta.context.packageName
        )
        // getIdentifier returns 0 when no font resource has that name, so the button then keeps
        // its default typeface.
        if (fontId > 0) {
            button.typeface = ResourcesCompat.getFont(widgetBuilderMeta.context, fontId)
        }

        // Calculate the button dimensions based on device dimensions
        val deviceDimension = getViewDimensionsFromPercentage(
            widgetBuilderMeta.viewCreationMeta.deviceDimensions,
            widget.component.style
        )
        widgetBuilderMeta.sdkInstance.logger.log { " $TAG create() : Campaign Dimension: $deviceDimension" }

        // Set button padding
        val padding = transformPadding(style.padding, widgetBuilderMeta.viewCreationMeta.deviceDimensions)
        widgetBuilderMeta.sdkInstance.logger.log { " $TAG create() : Padding: $padding" }
        button.setPadding(padding.left, padding.top, padding.right, padding.bottom)

        // Measure the button's unconstrained dimensions after padding
        val calculatedDimensions: ViewDimension = button.getUnspecifiedViewDimension()
        // This measurement depends on the text, typeface and padding set above, so it must stay
        // after them.
        widgetBuilderMeta.sdkInstance.logger.log { " $TAG create() : Calculated Dimensions: $calculatedDimensions" }

        val minimumHeightForButton = CoreUtils.transformToPx(widgetBuilderMeta.context, style.minHeight)
        widgetBuilderMeta.sdkInstance.logger.log {
            " $TAG create() : Minimum height for widget: $minimumHeightForButton"
        }
        // Only the measured height is compared, but the percentage height is what gets replaced;
        // for example, a 48 px minimum against a 40 px measured height gives a final height of 48
        // px.
        if (minimumHeightForButton > calculatedDimensions.height) {
            deviceDimension.height = minimumHeightForButton
        }

        // For example, a 600 px percentage width with a 100 px toExclude width leaves 500 px.
        if (widgetBuilderMeta.payload.templateType == "NON_INTRUSIVE") {
            /*
             * Need to subtract toExclude width to show widget available space only.
             */
            deviceDimension.width -= toExclude.width
        }

        widgetBuilderMeta.sdkInstance.logger.log { " $TAG create() : Final Dimensions: $deviceDimension" }

        val primaryContainerStyle = getPrimaryContainerStyle(payload = widgetBuilderMeta.payload)

        // When the primary container style has a display size, the computed width is ignored and
        // the button fills its parent; only the height is taken from deviceDimension.
        val layoutParams = if (primaryContainerStyle.displaySize != null) {
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, deviceDimension.height)
        } else {
            LinearLayout.LayoutParams(deviceDimension.width, deviceDimension.height)
        }
        layoutParams.setLayoutGravity(parentOrientation, style)

        // Margins come from the device dimensions, not the parent's size, so they match the
        // percentage sizing used above.
        val spacing = transformMargin(widgetBuilderMeta.viewCreationMeta.deviceDimensions, style.margin)
        layoutParams.setMargins(spacing.left, spacing.top, spacing.right, spacing.bottom)
        button.layoutParams = layoutParams

        val buttonBackground = getStateLisDrawable(
            sdkInstance = widgetBuilderMeta.sdkInstance,
            densityScale = widgetBuilderMeta.densityScale,
            style = style
        )
        button.applyBackgroundToView(buttonBackground)
        val gravityInt = style.textAlignment.viewAlignmentToGravity()
        // The alignment gravity is OR-ed onto CENTER; a null alignment leaves the text fully
        // centred.
        button.gravity = if (gravityInt != null) Gravity.CENTER or gravityInt else Gravity.CENTER
        // Only buttons with a focused state style are reported, so a screen with none never calls
        // the callback.
        if (style.focusedStateStyle != null) {
            updateStartFocusView(button)
        }
        return button
    }

    private val TAG = "InApp_8.8.1_ButtonWidget"
}
