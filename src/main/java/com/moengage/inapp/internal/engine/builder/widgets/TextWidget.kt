/*
 * Turns the text component of an in-app widget into a styled Android TextView. create reads the
 * component's TextStyle and applies font, colour, size, padding, margins, background, border,
 * gravity, visibility and line limit. The view's width comes from device-relative percentages,
 * less the width the caller excludes. A view whose style has a focused state is handed back
 * through the updateStartFocusView callback.
 */
package com.moengage.inapp.internal.engine.builder.widgets

import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.engine.applyBackgroundToView
import com.moengage.inapp.internal.engine.getBorder
import com.moengage.inapp.internal.engine.getColor
import com.moengage.inapp.internal.engine.getFontColorStateList
import com.moengage.inapp.internal.engine.setLayoutGravity
import com.moengage.inapp.internal.engine.viewAlignmentToGravity
import com.moengage.inapp.internal.engine.utils.getViewDimensionsFromPercentage
import com.moengage.inapp.internal.engine.utils.transformMargin
import com.moengage.inapp.internal.engine.utils.transformPadding
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.enums.ViewType
import com.moengage.inapp.internal.model.style.TextStyle

/**
 * Builder class responsible for creation of text view.
 *
 * @param widgetBuilderMeta meta containing information for building the widget
 * @param updateStartFocusView function to update start focus view
 */
internal class TextWidget(
  widgetBuilderMeta: WidgetBuilderMeta,
  private val updateStartFocusView: (View) -> Unit
) : BaseWidget(widgetBuilderMeta) {

  private val tag = "InApp_8.8.1_TextWidget"

  /**
   * Creates the widget to be used in the container.
   */
  override fun create(
    widget: InAppWidget,
    parentOrientation: Orientation,
    toExclude: ViewDimension
  ): TextView {
    widgetBuilderMeta.sdkInstance.logger.log {
      "$tag create() : Will create text widget: $widget"
    }

    val textView = TextView(widgetBuilderMeta.context)

    setTextContent(textView, widget.component)

    // The cast requires the component's style to be a TextStyle. Any other style type throws
    // ClassCastException here, before any layout work.
    val textStyle = widget.component.style as TextStyle
    textView.textSize = textStyle.font.size
    textView.setTextColor(getFontColorStateList(widgetBuilderMeta.sdkInstance, textStyle))
    // Looks up the font by name among the app's font resources. getIdentifier returns 0 when no
    // such resource exists, so the check below keeps the default typeface in that case.
    val resourceId = widgetBuilderMeta.context.resources.getIdentifier(
      textStyle.font.name,
      "font",
      widgetBuilderMeta.context.packageName
    )
    if (resourceId > 0) {
      textView.typeface = ResourcesCompat.getFont(widgetBuilderMeta.context, resourceId)
    }

    // Style width is a percentage of the device width. For example, width 80 on a 1000 px wide
    // device gives 800 px, and subtracting a toExclude width of 40 leaves 760.
    val dimensions = getViewDimensionsFromPercentage(
      widgetBuilderMeta.viewCreationMeta.deviceDimensions,
      widget.component.style
    )

    dimensions.width -= toExclude.width

    widgetBuilderMeta.sdkInstance.logger.log {
      "$tag createTextView() : Campaign Dimension: $dimensions"
    }
    widgetBuilderMeta.sdkInstance.logger.log {
      "$tag createTextView() : toExclude: $toExclude"
    }

    // Height is always wrap content, whatever the style's height, so the text sets its own height.
    dimensions.height = ViewGroup.LayoutParams.WRAP_CONTENT

    // Left and right padding are percentages of device width, and top and bottom are percentages
    // of device height. A zero value stays 0.
    val padding = transformPadding(textStyle.padding, widgetBuilderMeta.viewCreationMeta.deviceDimensions)

    widgetBuilderMeta.sdkInstance.logger.log {
      "$tag createTextView() : Padding: $padding"
    }

    textView.setPadding(
      padding.left,
      padding.top,
      padding.right,
      padding.bottom
    )

    widgetBuilderMeta.sdkInstance.logger.log {
      "$tag createTextView() : Final Dimensions: $dimensions"
    }

    val params = LinearLayout.LayoutParams(dimensions.width, dimensions.height)
    // Gravity inside the parent LinearLayout depends on the parent's orientation and on the style.
    params.setLayoutGravity(parentOrientation, textStyle)

    val margin = transformMargin(widgetBuilderMeta.viewCreationMeta.deviceDimensions, textStyle.margin)

    params.setMargins(margin.left, margin.top, margin.right, margin.bottom)
    textView.layoutParams = params

    // A drawable is built and passed on even when the style sets neither colour nor border.
    val backgroundDrawable = GradientDrawable()
    if (textStyle.background?.color != null) {
      backgroundDrawable.setColor(textStyle.background!!.color!!.getColor())
    }

    if (textStyle.border != null) {
      textStyle.border!!.getBorder(backgroundDrawable, widgetBuilderMeta.densityScale)
    }

    textView.applyBackgroundToView(backgroundDrawable)

    // Get text alignment for the widget and add it to the gravity
    val alignment = textStyle.textAlignment.viewAlignmentToGravity()
    if (alignment != null) {

      // An explicit alignment is combined with centre gravity.
      textView.gravity = Gravity.CENTER or alignment
    } else {
      /**
       * Center widget horizontally and vertically for normal templates if alignment is not provided
       *
       * For non intrusive template, only center the FeedbackTextWidget
       */
      if (widgetBuilderMeta.payload.templateType != "NON_INTRUSIVE" ||
        widget.viewType == ViewType.FEEDBACK_TEXT
      ) {
        // Without an alignment, text is centred unless the template is NON_INTRUSIVE and the
        // widget is not feedback text. In that case the default gravity stays.
        textView.gravity = Gravity.CENTER
      }
    }

    textView.visibility = textStyle.visibility.toViewVisibility()

    // A value of -1 means no line limit. Any other value caps the lines and ends overflowing text
    // with an ellipsis.
    if (textStyle.maxLines != -1) {
      textView.maxLines = textStyle.maxLines
      textView.ellipsize = TextUtils.TruncateAt.END
    }

    if (textStyle.focusedStateStyle != null) {
      // Reports this view to the caller as one with a focused-state style.
      updateStartFocusView(textView)
    }

    widgetBuilderMeta.sdkInstance.logger.log {
      "$tag create() : widget: $widget creation completed"
    }
    return textView
  }
}
