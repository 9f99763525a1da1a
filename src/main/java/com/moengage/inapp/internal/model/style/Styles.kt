/*
 * Style models for widgets: InAppStyle carries the size in percent, margin, padding, visibility
 * and alignment that every widget shares. TextStyle adds font, background, border and an optional
 * focused look, and ButtonStyle reuses it with a minimum height. BaseRatingStyle adds border, real
 * height and rating count for both star and custom rating bars. Colours become ints through
 * Color.getColor, which scales alpha by 255, so alpha 0.5 gives 127.
 */
package com.moengage.inapp.internal.model.style

import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.Padding
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.enums.ViewAlignment
import com.moengage.inapp.internal.model.enums.Visibility

/**
 * Colour channels 0..255 and alpha 0..1.
 */
data class Color(val red: Int, val green: Int, val blue: Int, val alpha: Float = 1f)

/**
 * The font colour is the normal-state colour of getFontColorStateList, and also its focused colour
 * when no focused font colour is set.
 */
data class Font(val name: String, val size: Float, val color: Color)

/** Border radius and width in dp. */
data class Border(val color: Color?, val radius: Double, val width: Double)

/**
 * A null colour leaves the drawn shape without a fill, since shapeDrawable only calls setColor for
 * a present colour.
 */
data class Background(val color: Color?)

/**
 * Look of a text or button while it holds focus.
 */
data class FocusedStateTextStyle(val fontColor: Color?, val background: Background?, val border: Border?)

/**
 * Width and height in percent of the device's; [alignment] places the widget in its parent.
 */
open class InAppStyle(
    val height: Double,
    val width: Double,
    val margin: Margin,
    val padding: Padding,
    val visibility: Visibility = Visibility.VISIBLE,
    val alignment: ViewAlignment? = null
) {
    /**
     * Only the base fields are printed; subclasses show their own class name through
     * javaClass.simpleName, but not their extra fields, so a ContainerStyle prints without its
     * background or border.
     */
    override fun toString() = "${javaClass.simpleName}(height=$height, width=$width, margin=$margin, padding=$padding)"
}

/**
 * Visibility and alignment are not passed on, so a container is always VISIBLE and has no
 * alignment.
 */
class ContainerStyle(
    height: Double,
    width: Double,
    margin: Margin,
    padding: Padding,
    val background: Background?,
    val border: Border?,
    val displaySize: DisplaySize?
) : InAppStyle(height, width, margin, padding)

/** Width and height in percent of the device's. */
data class HtmlNudgeStyle(val width: Double, val height: Double, val margin: Margin)

/**
 * With no focusedStateStyle, the focused state reuses the normal font colour and the normal
 * background drawable.
 */
open class TextStyle(
    height: Double,
    width: Double,
    margin: Margin,
    padding: Padding,
    val font: Font,
    val background: Background?,
    val border: Border?,
    val textAlignment: ViewAlignment?,
    val maxLines: Int = -1,
    val focusedStateStyle: FocusedStateTextStyle? = null,
    visibility: Visibility = Visibility.VISIBLE,
    alignment: ViewAlignment? = null
) : InAppStyle(height, width, margin, padding, visibility, alignment)

/** [minHeight] in dp. */
class ButtonStyle(
    height: Double,
    width: Double,
    margin: Margin,
    padding: Padding,
    font: Font,
    background: Background?,
    border: Border?,
    textAlignment: ViewAlignment?,
    val minHeight: Double,
    focusedStateStyle: FocusedStateTextStyle? = null,
    alignment: ViewAlignment? = null
) : TextStyle(
    height, width, margin, padding, font, background, border, textAlignment,
    focusedStateStyle = focusedStateStyle, alignment = alignment
)

/** [realHeight] in dp. */
open class BaseRatingStyle(
    height: Double,
    width: Double,
    margin: Margin,
    padding: Padding,
    val border: Border?,
    val realHeight: Double,
    val numberOfRatings: Int,
    alignment: ViewAlignment? = null
) : InAppStyle(height, width, margin, padding, alignment = alignment)

/**
 * Star rating style; BaseRatingStyle forwards only alignment, so visibility keeps its default
 * VISIBLE.
 */
class RatingStyle(
    height: Double,
    width: Double,
    margin: Margin,
    padding: Padding,
    border: Border?,
    realHeight: Double,
    numberOfRatings: Int,
    val color: Color,
    val isHalfStepAllowed: Boolean,
    alignment: ViewAlignment? = null
) : BaseRatingStyle(height, width, margin, padding, border, realHeight, numberOfRatings, alignment)

/**
 * Adds no fields; its icons come from CustomRatingComponent.ratingIcons, not from the style.
 */
class CustomRatingStyle(
    height: Double,
    width: Double,
    margin: Margin,
    padding: Padding,
    border: Border?,
    realHeight: Double,
    numberOfRatings: Int,
    alignment: ViewAlignment? = null
) : BaseRatingStyle(height, width, margin, padding, border, realHeight, numberOfRatings, alignment)
