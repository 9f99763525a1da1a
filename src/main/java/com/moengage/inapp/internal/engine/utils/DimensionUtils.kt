package com.moengage.inapp.internal.engine.utils

import android.view.ViewGroup
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.model.InAppContainer
import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.Padding
import com.moengage.inapp.internal.model.Spacing
import com.moengage.inapp.internal.model.ViewCreationMeta
import com.moengage.inapp.internal.model.style.ContainerStyle
import com.moengage.inapp.internal.model.style.InAppStyle

/**
 * Utility function that returns a [ViewDimension] for full screen views.
 *
 * The dimension corrections applied are for margin and status bar.
 */
internal fun getFullScreenViewDimension(
  viewCreationMeta: ViewCreationMeta,
  primaryContainerStyle: InAppStyle
): ViewDimension {
  val widgetViewSpacing = transformMargin(
    viewCreationMeta.deviceDimensions,
    primaryContainerStyle.margin
  )
  // For example, a 1080x2280 screen with 5% side margins, 2% top and bottom margins and a 60 px
  // status bar gives 972 x 2128.
  return ViewDimension(
    viewCreationMeta.deviceDimensions.width - widgetViewSpacing.left - widgetViewSpacing.right,
    viewCreationMeta.deviceDimensions.height
      - widgetViewSpacing.top - widgetViewSpacing.bottom
      - viewCreationMeta.statusBarHeight
  )
}

/**
 * Returns the width and height reserved by the container border, added to the given dimensions to exclude.
 */
internal fun getStyleDimensionsToExclude(
  container: InAppContainer,
  containerToExclude: ViewDimension,
  densityScale: Float
): ViewDimension {
  val style = container.style as ContainerStyle
  var borderDim = 0
  // Border width counts only when a background is also set; with no background the border reserves
  // no space.
  if (style.background != null && style.border != null) {
    borderDim = (style.border!!.width * densityScale).toInt()
  }
  // The border is on both sides, so a 2 dp border at density 3 reserves 6 px per side, 12 px in
  // each direction.
  val widthRemovalForBorder = borderDim * 2
  val heightRemovalForBorder = borderDim * 2
  val dimensions = ViewDimension(widthRemovalForBorder, heightRemovalForBorder)
  dimensions.width += containerToExclude.width
  dimensions.height += containerToExclude.height
  return dimensions
}

/**
 * Transform the provided padding into spacing with valid values in int.
 */
internal fun transformPadding(padding: Padding, viewDimension: ViewDimension): Spacing {
  // Horizontal padding is a percentage of the width and vertical padding a percentage of the
  // height.
  val left = if (padding.left == .0) 0 else transformViewDimension(padding.left, viewDimension.width)
  val right = if (padding.right == .0) 0 else transformViewDimension(padding.right, viewDimension.width)
  val top = if (padding.top == .0) 0 else transformViewDimension(padding.top, viewDimension.height)
  val bottom = if (padding.bottom == .0) 0 else transformViewDimension(padding.bottom, viewDimension.height)

  return Spacing(left, right, top, bottom)
}

/**
 * Transform the provided margin into spacing with valid values in int.
 */
internal fun transformMargin(
  viewDimension: ViewDimension,
  margin: Margin
): Spacing {
  // Horizontal margins are a percentage of the width and vertical margins a percentage of the
  // height.
  val left = if (margin.left == .0) 0 else transformViewDimension(margin.left, viewDimension.width)
  val right = if (margin.right == .0) 0 else transformViewDimension(margin.right, viewDimension.width)
  val top = if (margin.top == .0) 0 else transformViewDimension(margin.top, viewDimension.height)
  val bottom = if (margin.bottom == .0) 0 else transformViewDimension(margin.bottom, viewDimension.height)

  return Spacing(left, right, top, bottom)
}

/**
 * Return dimensions in int for the current device from the provided style.
 */
internal fun getViewDimensionsFromPercentage(
  viewDimension: ViewDimension,
  style: InAppStyle
): ViewDimension {
  return ViewDimension(
    transformViewDimension(style.width, viewDimension.width),
    if (style.height == ViewGroup.LayoutParams.WRAP_CONTENT.toDouble()) {
      ViewGroup.LayoutParams.WRAP_CONTENT
    } else {
      transformViewDimension(style.height, viewDimension.height)
    }
  )
}

/**
 * Calculate the dimension using the percentage and container reference value.
 */
internal fun transformViewDimension(dimension: Double, containerReference: Int): Int {
  // The result is truncated toward zero, for example 33.3% of 1080 gives 359.
  return ((dimension * containerReference) / 100).toInt()
}
