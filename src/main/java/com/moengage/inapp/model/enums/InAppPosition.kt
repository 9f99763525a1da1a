package com.moengage.inapp.model.enums

/**
 * Where a nudge is placed on the screen; nudges reject [ANY].
 */
enum class InAppPosition { TOP, BOTTOM, BOTTOM_LEFT, BOTTOM_RIGHT, ANY }
