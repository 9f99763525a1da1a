package com.moengage.inapp.internal.engine

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.model.actions.Action
import com.moengage.inapp.internal.model.actions.RatingChangeAction
import com.moengage.inapp.internal.model.actions.SetTextAction
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.enums.ViewAlignment
import com.moengage.inapp.internal.model.style.Background
import com.moengage.inapp.internal.model.style.Border
import com.moengage.inapp.internal.model.style.Color
import com.moengage.inapp.internal.model.style.InAppStyle
import com.moengage.inapp.internal.model.style.TextStyle
import com.moengage.inapp.model.enums.InAppPosition

private const val TAG = "InApp_8.8.1_ViewEngineUtils"

/**
 * Places a widget in its LinearLayout parent: across a vertical parent by the style's alignment
 * (centred when none), centred vertically in a horizontal one.
 */
internal fun LinearLayout.LayoutParams.setLayoutGravity(orientation: Orientation, style: InAppStyle) {
    gravity = when (orientation) {
        Orientation.VERTICAL -> style.alignment.viewAlignmentToGravity() ?: Gravity.CENTER_HORIZONTAL
        Orientation.HORIZONTAL -> Gravity.CENTER_VERTICAL
    }
}

/**
 * Sets the nudge's gravity from its [position]; throws [CouldNotCreateViewException] for a
 * position nudges do not support.
 */
internal fun setLayoutGravity(sdkInstance: SdkInstance, layoutParams: FrameLayout.LayoutParams, position: InAppPosition) {
    layoutParams.gravity = getLayoutGravityFromPositionForHtmlNudge(sdkInstance, position)
}

/**
 * Gravity for a nudge at [position]: TOP and BOTTOM are centred across the screen, and the corner
 * positions keep to the start or end edge. Any other position, such as ANY, throws
 * CouldNotCreateViewException.
 */
internal fun getLayoutGravityFromPositionForHtmlNudge(sdkInstance: SdkInstance, position: InAppPosition): Int {
    sdkInstance.logger.log { "$TAG getLayoutGravityFromPositionForHtmlNudge() : position: $position" }
    return when (position) {
        InAppPosition.TOP -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
        InAppPosition.BOTTOM -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        InAppPosition.BOTTOM_LEFT -> Gravity.BOTTOM or Gravity.START
        InAppPosition.BOTTOM_RIGHT -> Gravity.BOTTOM or Gravity.END
        else -> throw CouldNotCreateViewException("Unsupported InApp position: $position")
    }
}

/** Horizontal gravity of the alignment, null when there is none. */
internal fun ViewAlignment?.viewAlignmentToGravity(): Int? = when (this) {
    ViewAlignment.START -> Gravity.START
    ViewAlignment.CENTER -> Gravity.CENTER_HORIZONTAL
    ViewAlignment.END -> Gravity.END
    null -> null
}

internal fun View.applyBackgroundToView(drawable: Drawable) {
    background = drawable
}

/** The colour as an ARGB int. */
internal fun Color.getColor(): Int =
    android.graphics.Color.argb((alpha * 255).toInt(), red, green, blue)

/**
 * Draws this border (radius and width in dp) on [drawable].
 */
internal fun Border.getBorder(drawable: GradientDrawable, densityScale: Float): GradientDrawable {
    // A zero radius leaves the corners as they are. For example, a radius of 4 dp at density 2.5
    // gives 10 px.
    if (radius != 0.0) drawable.cornerRadius = (radius * densityScale).toFloat()
    // There is no stroke unless both a width and a colour are given. The width is cut to whole
    // pixels: 1.5 dp at density 1.5 is 2.25, so the stroke is 2 px.
    if (width != 0.0 && color != null) drawable.setStroke((width * densityScale).toInt(), color.getColor())
    return drawable
}

/**
 * Font colours: the focused-state colour while focused, else the font's.
 */
internal fun getFontColorStateList(sdkInstance: SdkInstance, style: TextStyle): ColorStateList {
    val normal = style.font.color.getColor()
    val focused = style.focusedStateStyle?.fontColor?.getColor() ?: normal
    sdkInstance.logger.log { "$TAG getFontColorStateList() : normal: $normal, focused: $focused" }
    // The focused row must come first. A state list uses the first row that matches, and the empty
    // set matches every state, so it would hide the focused colour if placed first.
    return ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
        intArrayOf(focused, normal)
    )
}

/**
 * Background with a focused state (the focused-state style, or the normal one when absent) and a
 * normal state.
 */
internal fun getStateLisDrawable(sdkInstance: SdkInstance, densityScale: Float, style: TextStyle): StateListDrawable {
    sdkInstance.logger.log { "$TAG getStateLisDrawable() : focused style: ${style.focusedStateStyle}" }
    val normal = shapeDrawable(style.background, style.border, densityScale)
    // Without a focused style, the same drawable serves both states.
    val focused = style.focusedStateStyle?.let { shapeDrawable(it.background, it.border, densityScale) } ?: normal
    return StateListDrawable().apply {
        // The order matters for the same reason as in the colour list: the empty state set matches
        // anything, so it goes last.
        addState(intArrayOf(android.R.attr.state_focused), focused)
        addState(intArrayOf(), normal)
    }
}

/**
 * Fill and border of one state. With neither given, the drawable stays empty.
 */
private fun shapeDrawable(background: Background?, border: Border?, densityScale: Float) =
    GradientDrawable().apply {
        background?.color?.let { setColor(it.getColor()) }
        border?.getBorder(this, densityScale)
    }

/**
 * Scales with filtering to exactly the given pixel size, so the aspect ratio is not kept.
 */
internal fun getScaledBitmap(bitmap: Bitmap, dimension: ViewDimension): Bitmap =
    Bitmap.createScaledBitmap(bitmap, dimension.width, dimension.height, true)

/** Gives [content] to every set-text action of the list. */
internal fun List<Action>.addContentToSetTextAction(content: String) {
    filterIsInstance<SetTextAction>().forEach { it.content = content }
}

/**
 * Only the first rating-change action counts. The result is null when the list has none.
 */
internal fun List<Action>.filterRatingChangeActionFromList(): RatingChangeAction? =
    filterIsInstance<RatingChangeAction>().firstOrNull()
