package com.moengage.inapp.internal.model.enums

import android.view.View

enum class DisplaySize { FULLSCREEN, MINIMISED }

/**
 * Direction of the parent LinearLayout. It decides which axis a widget's alignment applies to.
 */
enum class Orientation { VERTICAL, HORIZONTAL }

enum class ViewType { TEXT, FEEDBACK_TEXT, BUTTON, RATING, CUSTOM_RATING, CLOSE_BUTTON, VIDEO }

/**
 * STAR is the only rating type.
 */
enum class RatingType { STAR }

/**
 * Alignment of a widget's content or of the widget in its parent.
 */
enum class ViewAlignment { START, CENTER, END }

enum class Visibility {
    VISIBLE, INVISIBLE, GONE;

    /**
     * The matching [View] visibility constant.
     */
    fun toViewVisibility(): Int = when (this) {
        VISIBLE -> View.VISIBLE
        INVISIBLE -> View.INVISIBLE
        GONE -> View.GONE
    }
}
