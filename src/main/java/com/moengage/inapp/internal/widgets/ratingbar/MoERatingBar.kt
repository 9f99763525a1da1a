package com.moengage.inapp.internal.widgets.ratingbar

import android.content.Context
import android.content.res.ColorStateList

/**
 * Star rating bar.
 */
class MoERatingBar(context: Context) : BaseRatingBar(context) {

    /** Tints the stars with [color]. */
    fun setColor(color: Int) {
        // Tints the progress part only, with one colour for every state.
        progressTintList = ColorStateList.valueOf(color)
    }
}
