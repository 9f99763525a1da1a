package com.moengage.inapp.internal.model.customrating

import android.graphics.drawable.Drawable
import com.moengage.inapp.internal.model.InAppComponent
import com.moengage.inapp.internal.model.style.InAppStyle

/**
 * Icon shown for one rating value, with the text that describes it.
 */
data class RatingIcon(val description: String, val icon: Drawable)

/**
 * Rating component whose ratings (1..n) each show their own icon.
 */
class CustomRatingComponent(
    content: String?,
    style: InAppStyle,
    val ratingIcons: Map<Int, RatingIcon>
) : InAppComponent(content, style)
