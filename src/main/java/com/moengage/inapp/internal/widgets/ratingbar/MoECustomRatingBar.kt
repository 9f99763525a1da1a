package com.moengage.inapp.internal.widgets.ratingbar

import android.content.Context
import android.graphics.Canvas
import com.moengage.inapp.internal.model.customrating.RatingIcon
import com.moengage.inapp.internal.model.enums.RatingType

/**
 * Rating bar that draws, in place of the n-th star, the icon of rating n: full for ratings up to
 * the current one, faded above it.
 */
class MoECustomRatingBar(context: Context, val ratingType: RatingType) : BaseRatingBar(context) {

    private var ratingIcons: Map<Int, RatingIcon>? = null

    fun setRatingIcons(ratingIcons: Map<Int, RatingIcon>) {
        this.ratingIcons = ratingIcons
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Without icons, it draws as a plain rating bar.
        val icons = ratingIcons ?: return super.onDraw(canvas)
        // Each rating gets an equal slot. For example, a 300 px inner width with 5 stars gives 60
        // px each, and integer division drops any remainder.
        val slot = (width - paddingLeft - paddingRight) / numStars
        val innerHeight = height - paddingTop - paddingBottom
        // Icons are square, fit both the slot and the inner height, and are centred in their slot.
        val size = minOf(slot, innerHeight)
        val top = paddingTop + (innerHeight - size) / 2
        for (value in 1..numStars) {
            // A rating with no icon leaves its slot empty.
            val icon = icons[value]?.icon ?: continue
            val left = paddingLeft + (value - 1) * slot + (slot - size) / 2
            icon.setBounds(left, top, left + size, top + size)
            // A rating of 2.5 draws icons 1 and 2 full and icon 3 faded.
            icon.alpha = if (value <= rating) 255 else 80
            icon.draw(canvas)
        }
    }
}
